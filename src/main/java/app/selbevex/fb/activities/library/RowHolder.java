/*
 * RecyclerView view holder that keeps a row binding together with the ContentAdapter it was built
 * with.
 */
package app.selbevex.fb.activities.library;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.scroll.ContentAdapter;
import databinding.RowBinding;

/** List cell that holds a content card binding for a [ContentAdapter]. */
public final class RowHolder extends RecyclerView.ViewHolder {
    public final ContentAdapter presenter;
    public final RowBinding binding;

    public RowHolder(ContentAdapter presenter, RowBinding binding) {
        // The binding's root is cast to ConstraintLayout, so a row layout with any other root type
        // throws ClassCastException here.
        super((ConstraintLayout) binding.getRoot());
        this.presenter = presenter;
        this.binding = binding;
    }
}
