package app.selbevex.fb.databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView

/** Views of item_story. */
class ItemStoryBinding(
    val root: ConstraintLayout,
    val image: ShapeableImageView,
    val name: TextView,
)
