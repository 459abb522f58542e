package databinding

import android.view.View

/** Views of a content card row: its root. */
class RowBinding(
    val root: View,
)
