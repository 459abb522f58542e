/*
 * Shows library items as cards in a RecyclerView. A card with media gets a Glide thumbnail of its
 * first media entry, a video badge, a media count and a click listener. A card without media gets
 * a text label instead. Holders are built by looking up each required child of the inflated
 * layout. Recycling clears the Glide request and the listener, so a reused card keeps nothing from
 * its previous item.
 */
package app.selbevex.fb.activities.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.R
import app.selbevex.fb.activities.home.CallbackDispatcher
import app.selbevex.fb.databinding.ItemXLikesBinding
import app.scroll.MultiClickListener
import app.drarania.LibraryItem

class LikesAdapter(
    val emptyTextRes: Int,
    val listener: CallbackDispatcher,
) : RecyclerView.Adapter<LikesViewHolder>() {

    /**
     * Callers replace this list whole. Assigning it sends no notify call, so the list is redrawn
     * only when the adapter is told.
     */
    var items: List<LibraryItem> = emptyList()

    init {
        // Holds back a saved scroll position while the list is empty, so the position is restored
        // once items arrive rather than lost on an empty first layout.
        stateRestorationPolicy = StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LikesViewHolder, position: Int) {
        val item = items[position]
        val manager = holder.requestManager
        val libraryItemBinding = holder.binding
        val owner = holder.owner

        val media = item.media
        val name = item.text
        // Blank text falls back to the adapter's empty-text string. For example, a name of only
        // spaces shows that resource.
        val label = if (name.isBlank()) {
            libraryItemBinding.root.context.getString(owner.emptyTextRes)
        } else {
            name
        }

        libraryItemBinding.root.contentDescription = label
        // The label is visible only for items without media. Media items use it only as the
        // content description.
        libraryItemBinding.text.visibility = if (media.isEmpty()) View.VISIBLE else View.GONE
        libraryItemBinding.text.text = if (media.isEmpty()) label else ""

        // Clearing the previous Glide request and drawable first stops a slow load for the old
        // item from landing in this reused view.
        manager.clear(libraryItemBinding.thumbnail)
        libraryItemBinding.thumbnail.setImageDrawable(null)
        val thumbnail = media.firstOrNull()
        if (thumbnail != null) {
            manager
                .load(thumbnail.imageUrl)
                .into(libraryItemBinding.thumbnail)
        }
        libraryItemBinding.videoBadge.visibility =
            if (media.any { it.type.isVideo() }) View.VISIBLE else View.GONE
        libraryItemBinding.mediaCount.apply {
            visibility = if (media.size > 1) View.VISIBLE else View.GONE
            // The text is set even while hidden. For example, one media entry sets "1" but stays
            // GONE, while three entries show the count.
            text = libraryItemBinding.root.context.getString(R.string.x_likes_media_count, media.size)
        }
        libraryItemBinding.root.setOnClickListener(MultiClickListener(owner, 7, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_x_likes, parent, false)
        // Each lookup runs only if every earlier one succeeded, so the first missing child decides
        // which ID the exception names.
        var countFound = false
        val count = ViewBindings.findChildViewById<TextView>(view, R.id.likes_media_count)
        val text = if (count != null) {
            countFound = true
            ViewBindings.findChildViewById<TextView>(view, R.id.likes_text)
        } else {
            null
        }
        val thumbnail = if (countFound && text != null) {
            ViewBindings.findChildViewById<ImageView>(view, R.id.likes_thumbnail)
        } else {
            null
        }
        val badge = if (countFound && text != null && thumbnail != null) {
            ViewBindings.findChildViewById<ImageView>(view, R.id.likes_video_badge)
        } else {
            null
        }
        if (!countFound || text == null || thumbnail == null || badge == null) {
            val missingId = when {
                !countFound -> R.id.likes_media_count
                text == null -> R.id.likes_text
                thumbnail == null -> R.id.likes_thumbnail
                else -> R.id.likes_video_badge
            }
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(missingId)}")
        }
        return LikesViewHolder(
            this,
            ItemXLikesBinding(view as ConstraintLayout, count!!, text, thumbnail, badge),
        )
    }

    /**
     * Clearing the request frees the image, and removing the listener leaves the pooled view with
     * no reference to its old item.
     */
    override fun onViewRecycled(holder: LikesViewHolder) {
        val manager = holder.requestManager
        val libraryItemBinding = holder.binding
        manager.clear(libraryItemBinding.thumbnail)
        libraryItemBinding.root.setOnClickListener(null)
    }
}
