package app.scroll;

import androidx.constraintlayout.widget.ConstraintLayout;

import likes.LikesCollector;
import ui.ItemBinding;

/**
 * The binding root must be a ConstraintLayout. Any other view makes the cast throw.
 */
public final class ConstraintHolder extends LikesCollector {

    public final ItemBinding binding;
    public final ContentAdapter owner;

    public ConstraintHolder(ContentAdapter owner, ItemBinding binding)
    {
        super((ConstraintLayout) binding.root);
        this.owner = owner;
        this.binding = binding;
    }

}
