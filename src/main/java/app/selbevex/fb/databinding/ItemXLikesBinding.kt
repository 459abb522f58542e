package app.selbevex.fb.databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of item_x_likes. */
class ItemXLikesBinding(
    val root: ConstraintLayout,
    val mediaCount: TextView,
    val text: TextView,
    val thumbnail: ImageView,
    val videoBadge: ImageView,
)
