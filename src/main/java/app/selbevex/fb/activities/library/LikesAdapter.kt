package app.selbevex.fb.activities.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.selbevex.fb.R
import app.selbevex.fb.activities.home.CallbackDispatcher
import recycler.ItemHolder
import recycler.PostAdapterHolder
import scroll.ItemClickAction
import gb.CookieUtils
import app.drarania.LibraryItem

class LikesAdapter(
    val emptyTextRes: Int,
    val listener: CallbackDispatcher,
) : PostAdapterHolder() {

    var items: List<LibraryItem> = emptyList()

    init {
        restorationPolicy = 2
        observable.notifyPolicyChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val likesViewHolder = holder as LikesViewHolder
        val item = items[position]
        val manager = likesViewHolder.requestManager
        val libraryItemBinding = likesViewHolder.binding
        val owner = likesViewHolder.owner

        val media = item.media
        val name = item.text
        // A blank name falls back to emptyTextRes, so every row has a content description.
        val label = if (name.isBlank()) {
            (libraryItemBinding.z as ConstraintLayout).context.getString(owner.emptyTextRes)
        } else {
            name
        }

        (libraryItemBinding.z as ConstraintLayout)?.contentDescription = label
        (libraryItemBinding.B as TextView)?.visibility = if (media.isEmpty()) View.VISIBLE else View.GONE
        (libraryItemBinding.B as TextView)?.text = if (media.isEmpty()) label else ""

        // Clearing the old request and drawable first keeps a reused row from showing the previous
        // item's image.
        manager.clear(libraryItemBinding.C as ImageView)
        (libraryItemBinding.C as ImageView)?.setImageDrawable(null)
        val thumbnail = media.firstOrNull()
        if (thumbnail != null) {
            manager
                .load(thumbnail.imageUrl())
                .into(libraryItemBinding.C as ImageView)
        }
        (libraryItemBinding.D as ImageView)?.visibility =
            if (media.any { it.type().isVideo() }) View.VISIBLE else View.GONE
        (libraryItemBinding.A as TextView)?.apply {
            // The count shows only above one item; for example, 3 media gives x_likes_media_count
            // formatted with 3.
            visibility = if (media.size > 1) View.VISIBLE else View.GONE
            text = (libraryItemBinding.z as ConstraintLayout).context.getString(R.string.x_likes_media_count, media.size)
        }
        (libraryItemBinding.z as ConstraintLayout)?.setOnClickListener(ItemClickAction(owner, 7, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_x_likes, parent, false)
        // Each lookup runs only after the previous views were found, so missingId names the first
        // missing view.
        var mediaCount = false
        val count = CookieUtils.findViewByIdRecursive(view, R.id.likes_media_count) as TextView?
        val text = if (count != null) {
            mediaCount = true
            CookieUtils.findViewByIdRecursive(view, R.id.likes_text) as TextView?
        } else {
            null
        }
        val thumbnail = if (mediaCount && text != null) {
            CookieUtils.findViewByIdRecursive(view, R.id.likes_thumbnail) as ImageView?
        } else {
            null
        }
        val badge = if (mediaCount && text != null && thumbnail != null) {
            CookieUtils.findViewByIdRecursive(view, R.id.likes_video_badge) as ImageView?
        } else {
            null
        }
        if (!mediaCount || text == null || thumbnail == null || badge == null) {
            val missingId = when {
                !mediaCount -> R.id.likes_media_count
                text == null -> R.id.likes_text
                thumbnail == null -> R.id.likes_thumbnail
                else -> R.id.likes_video_badge
            }
            // A missing view fails here with its resource name, not later as a null during
            // binding.
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(missingId)}")
        }
        return LikesViewHolder(
            this,
            com.google.android.gms.ads.nonagon.signalgeneration.g0_2(view as ConstraintLayout, count, text, thumbnail, badge, 6, false),
        )
    }

    /**
     * Cancelling the load and dropping the listener stops a late image landing in a reused row and
     * releases the old item.
     */
    override fun onViewRecycled(holder: ItemHolder) {
        val likesViewHolder = holder as LikesViewHolder
        val manager = likesViewHolder.requestManager
        val libraryItemBinding = likesViewHolder.binding
        manager.clear(libraryItemBinding.C as ImageView)
        (libraryItemBinding.z as ConstraintLayout)?.setOnClickListener(null)
    }
}
