package app.selbevex.fb.databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of item_instagram_saved. */
class ItemInstagramSavedBinding(
    val root: ConstraintLayout,
    val mediaBadge: ImageView,
    val thumbnail: ImageView,
)
