// Bridge to RecyclerView's package-private dispatchChildDetached, which the library's child-helper callback (DelegatingAdapter.removeChildAt) calls.
package androidx.recyclerview.widget;

import android.view.View;

public final class RecyclerViewInternals {
    private RecyclerViewInternals() {}

    public static void dispatchChildDetached(RecyclerView recyclerView, View child) {
        recyclerView.dispatchChildDetached(child);
    }
}
