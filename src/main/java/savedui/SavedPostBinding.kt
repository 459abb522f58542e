package savedui

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of layout item_facebook_saved: one Facebook saved post. */
class SavedPostBinding(
    val root: ConstraintLayout,
    val text: TextView,
    val thumbnail: ImageView,
    val badge: ImageView,
)
