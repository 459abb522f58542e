/*
 * Calls onRefresh on its XTimelineFragment when clicked; kind 0 and every other kind take the same
 * path, so kind never changes what a click does.
 */
package app.selbevex.fb.activities.library;

import android.view.View;

/** Click listener that refreshes an [XTimelineFragment]. */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final XTimelineFragment owner;

    public ActionClickListener(XTimelineFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: owner.onRefresh(); return;
            default: owner.onRefresh(); return;
        }
    }
}
