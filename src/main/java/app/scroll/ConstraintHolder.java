/*
 * Row view holder that keeps the row binding and its owning adapter. The cast needs the binding
 * root to be a ConstraintLayout; any other root throws ClassCastException at construction.
 */
package app.scroll;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

import databinding.RowBinding;

public final class ConstraintHolder extends RecyclerView.ViewHolder {

    public final RowBinding binding;
    public final ContentAdapter owner;

    public ConstraintHolder(ContentAdapter owner, RowBinding binding)
    {
        super((ConstraintLayout) binding.getRoot());
        this.owner = owner;
        this.binding = binding;
    }

}
