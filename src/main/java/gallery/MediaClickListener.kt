/*
 * Flips the item's isSelected, sets the row's checkbox from it, then calls the adapter's secondary
 * as a no-argument function.
 */
package gallery

import android.view.View
import app.download.model.MediaModel
import app.scroll.ContentAdapter
import app.scroll.MediaViewHolder

/** Toggles a media item's selection in the media selector and tells the selector. */
class MediaClickListener(
    private val media: MediaModel,
    private val holder: MediaViewHolder,
    private val adapter: ContentAdapter,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The model holds the selection; the checkbox is set from it, not from its own click
        // state.
        media.isSelected = !media.isSelected
        holder.binding.select.isChecked = media.isSelected
        @Suppress("UNCHECKED_CAST")
        (adapter.secondary as () -> Unit)()
    }
}
