package app.selbevex.fb.databinding

import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of item_media. */
class ItemMediaBinding(
    val root: ConstraintLayout,
    val select: CheckBox,
    val media: ImageView,
    val videoIcon: ImageView,
)
