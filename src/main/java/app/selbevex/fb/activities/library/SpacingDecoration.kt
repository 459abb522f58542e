/*
 * The same offset goes on all four sides, so with spacing 8 neighbouring items sit 16 pixels apart
 * and edge items 8 from the list edge.
 */
package app.selbevex.fb.activities.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacing] pixels around each item of a Library grid. */
class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
