/*
 * A RecyclerView adapter that lists either download entries (mode 0) or saved posts (mode 1). The
 * constructor that is called fixes the mode, and every override switches on it to pick the layout,
 * the holder type, the bind logic and the recycle step. items is untyped and is cast at bind time,
 * so it must hold DownloadItem entries in mode 0 and FacebookSavedPost entries in mode 1.
 * updateItems replaces the list through a DiffUtil diff. Download rows route clicks through
 * ItemClickListener to host or callback, while saved-post rows get a MultiClickListener.
 */
package app.selbevex.fb.activities.download

import android.app.DownloadManager
import android.net.Uri
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.SavedTextHolder
import com.bumptech.glide.Glide
import app.download.model.DownloadItem
import downloadui.DownloadItemBinding
import app.facebook.saved.FacebookSavedPost
import app.scroll.MultiClickListener
import savedui.SavedPostBinding
import java.io.File

class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 0 lists downloads, 1 lists saved posts
    val mode: Int
    /**
     * In mode 0, ItemClickListener calls this with the tapped DownloadItem when the row itself is
     * tapped.
     */
    val host: (Any?) -> Any?
    val callback: Function<*>

    /**
     * Starts empty, so getItemCount returns 0 until updateItems supplies a list.
     */
    var items: List<Any?> = listOf()

    // Saved posts are handed over as the post itself (FacebookSavedPost).
    @Suppress("UNCHECKED_CAST")
    constructor(host: (FacebookSavedPost) -> Unit, callback: (FacebookSavedPost) -> Unit) : super() {
        // Mode 1 selects the saved-post layout, holder and bind branch in every override.
        this.mode = 1
        // The cast is unchecked: the field accepts Any?, but the lambda still expects a
        // FacebookSavedPost, so anything that calls host in this mode must pass one.
        this.host = host as (Any?) -> Any?
        this.callback = callback
    }

    /**
     * Download constructor. ItemClickListener's non-zero path casts callback back to (View,
     * DownloadItem) and calls it with the tapped "more" button.
     */
    constructor(host: (Any?) -> Any?, callback: (View, DownloadItem) -> Any?) : super() {
        this.mode = 0
        this.items = listOf()
        this.host = host
        this.callback = callback
    }

    override
    fun getItemCount(): Int = items.size

    override
    fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so every row of one adapter uses the same layout.
        when (mode) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_download, parent, false)
                // missingId is advanced before each lookup, so the exception names the first view
                // that is absent. For example, if ib_more and iv_thumbnail are found but
                // pb_download is not, the message names pb_download.
                var missingId = R.id.ib_more
                val ibMore = ViewBindings.findChildViewById<ImageButton>(view, R.id.ib_more)
                if (ibMore != null) {
                    missingId = R.id.iv_thumbnail
                    val ivThumbnail = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_thumbnail)
                    if (ivThumbnail != null) {
                        missingId = R.id.pb_download
                        val pbDownload = ViewBindings.findChildViewById<ProgressBar>(view, R.id.pb_download)
                        if (pbDownload != null) {
                            missingId = R.id.tv_file_name
                            val tvFileName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_file_name)
                            if (tvFileName != null) {
                                missingId = R.id.tv_status
                                val tvStatus = ViewBindings.findChildViewById<TextView>(view, R.id.tv_status)
                                if (tvStatus != null) {
                                    // The item layout's root must be a ConstraintLayout, or this
                                    // cast throws.
                                    val root = view as ConstraintLayout
                                    val binding = DownloadItemBinding(
                                        root, ibMore, ivThumbnail, pbDownload, tvFileName, tvStatus
                                    )
                                    // The holder keeps this adapter so that bind and click code
                                    // can reach host and callback through viewHolder.adapter.
                                    return DownloadViewHolder(this, binding)
                                }
                            }
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_facebook_saved, parent, false)
                // The same first-missing-id scheme applies to saved_text, saved_thumbnail and
                // saved_video_badge.
                var missingId = R.id.saved_text
                val savedText = ViewBindings.findChildViewById<TextView>(view, R.id.saved_text)
                if (savedText != null) {
                    missingId = R.id.saved_thumbnail
                    val savedThumbnail = ViewBindings.findChildViewById<ImageView>(view, R.id.saved_thumbnail)
                    if (savedThumbnail != null) {
                        missingId = R.id.saved_video_badge
                        val savedVideoBadge = ViewBindings.findChildViewById<ImageView>(view, R.id.saved_video_badge)
                        if (savedVideoBadge != null) {
                            val root = view as ConstraintLayout
                            val binding = SavedPostBinding(root, savedText, savedThumbnail, savedVideoBadge)
                            return SavedTextHolder(this, binding)
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
        }
    }

    override
    fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        when (mode) {
            0 -> {
                // Both casts follow from the mode. In mode 0 the list must contain only
                // DownloadItem entries, or binding throws ClassCastException.
                val viewHolder = holder as DownloadViewHolder
                val item = items[position] as DownloadItem
                val adapter = viewHolder.adapter
                val binding = viewHolder.binding

                val downloadedSize = item.downloadedSize
                val root = binding.root
                val tvStatus = binding.tvStatus
                val pbDownload = binding.pbDownload
                val context = root.context

                val fileName = item.fileName
                binding.tvFileName.text = fileName
                val ivThumbnail = binding.ivThumbnail
                // Cancelling any earlier Glide request and resetting to the generic image keeps a
                // recycled row from showing, or later receiving, another item's thumbnail.
                // Non-successful rows, and files that cannot be found, keep this image.
                Glide.with(ivThumbnail.context.applicationContext)
                    .clear(ivThumbnail)
                ivThumbnail.setImageResource(
                    android.R.drawable.ic_menu_report_image
                )
                val totalSize = item.totalSize
                val formattedSize = Formatter.formatShortFileSize(
                    context, totalSize
                )

                // The DownloadManager status code decides the status text and whether the progress
                // bar is shown.
                when (item.status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // The first line shows the total size and the second shows the timestamp
                        // as year-month-day hour:minute.
                        tvStatus.text = "$formattedSize\n" + DateFormat.format(
                            "yyyy-MM-dd HH:mm", item.timestamp
                        ).toString()
                        pbDownload.visibility = View.GONE

                        val extension = fileName.substringAfterLast('.', "")
                        var file: File? = null
                        val uriString = item.uriString
                        // A thumbnail is loaded only when the URI's path names an existing regular
                        // file. Otherwise file stays null and the placeholder set above remains.
                        if (uriString != null) {
                            val uri = Uri.parse(uriString)
                            uri?.path?.let {
                                File(it).takeIf { candidate -> candidate.isFile }?.let { found ->
                                    file = found
                                }
                            }
                        }
                        val isMp4 = "mp4".equals(extension, true)
                        val isValidFile = file != null
                        if (isValidFile) {
                            if (isMp4) {
                                // For mp4 files Glide takes the video frame at 1,000,000
                                // microseconds (one second) and center-crops it to 160x160. If
                                // that fails, the play icon is shown.
                                Glide.with(ivThumbnail)
                                    .asBitmap()
                                    .load(file)
                                    .frame(1000000L)
                                    .override(160, 160)
                                    .centerCrop()
                                    .placeholder(android.R.drawable.ic_media_play)
                                    .error(android.R.drawable.ic_media_play)
                                    .into(ivThumbnail)
                            } else {
                                // Other files are decoded as a drawable at 160x160. If decoding
                                // fails, the generic image is shown.
                                Glide.with(ivThumbnail)
                                    .asDrawable()
                                    .load(file)
                                    .override(160, 160)
                                    .centerCrop()
                                    .placeholder(android.R.drawable.ic_menu_report_image)
                                    .error(android.R.drawable.ic_menu_report_image)
                                    .into(ivThumbnail)
                            }
                        }
                    }

                    DownloadManager.STATUS_RUNNING -> {
                        // The multiply comes before the integer divide. For example, 512 of 2048
                        // bytes gives 51200 / 2048 = 25%. A total of 0 or less counts as unknown:
                        // progress is 0, the total is shown as "...", and the bar becomes
                        // indeterminate.
                        val progress = if (totalSize > 0) {
                            ((downloadedSize * 100) / totalSize).toInt()
                        } else {
                            0
                        }
                        val downloadedFormatted = Formatter.formatShortFileSize(
                            context, downloadedSize
                        )
                        val totalFormatted = if (totalSize > 0) {
                            Formatter.formatShortFileSize(
                                context, totalSize
                            )
                        } else {
                            "..."
                        }
                        // The text reads as the downloading label, a bullet, the percent, then
                        // "(done / total)" in short file sizes.
                        tvStatus.text = context.getString(
                            R.string.downloading
                        ) + " • $progress% ($downloadedFormatted / $totalFormatted)"
                        pbDownload.visibility = View.VISIBLE

                        pbDownload.progress = progress
                        pbDownload.isIndeterminate = totalSize <= 0
                    }

                    DownloadManager.STATUS_PENDING -> {
                        tvStatus.text = context.getString(
                            R.string.pending
                        )
                        pbDownload.visibility = View.VISIBLE
                        // A pending download has no byte counts yet, so the bar only spins.
                        pbDownload.isIndeterminate = true
                    }

                    else -> {
                        // Every other status code, such as failed or paused, shares one label and
                        // hides the bar.
                        tvStatus.text = context.getString(
                            R.string.failed_or_paused
                        )
                        pbDownload.visibility = View.GONE
                    }
                }
                // Listeners are replaced on each bind so a recycled row acts on its current item.
                // A row tap uses mode 0 (host), and the "more" button uses mode 1 (callback with
                // the button view).
                root.setOnClickListener(ItemClickListener(adapter, item, 0))
                binding.ibMore.setOnClickListener(ItemClickListener(adapter, item, 1))
            }
            else -> {
                // In mode 1 the list must contain only FacebookSavedPost entries.
                val viewHolder = holder as SavedTextHolder
                val item = items[position] as FacebookSavedPost
                val binding = viewHolder.binding
                val root = binding.root
                val thumbnail = binding.thumbnail

                // Builds the accessibility text from the attribute strings, title and url: blanks
                // are dropped, duplicates removed, and the rest joined with ", ". For example,
                // attributes ["Video"], title "Trip" and an empty url give "Video, Trip". If every
                // part is blank, the generic saved-post string is used.
                val description = (item.attributes.map { it.toString() } + listOf(item.title, item.url))
                    .filterNot { it.isBlank() }
                    .distinct()
                    .joinToString(", ")
                    .ifBlank {
                        root.context.getString(R.string.facebook_saved_post)
                    }
                root.contentDescription = description
                // Text-only posts show a text label instead of an image. Clearing the request and
                // drawable stops a recycled row from showing an earlier post's thumbnail.
                if (item.isTextOnly()) {
                    Glide.with(thumbnail)
                        .clear(thumbnail)
                    thumbnail.setImageDrawable(null)
                } else {
                    // Posts with media load item.thumbnail into the image view, which replaces any
                    // earlier request on that view.
                    Glide.with(thumbnail)
                        .load(item.thumbnail)
                        .into(thumbnail)
                }
                binding.text.apply {
                    // Label fallback order is title, then url, then the generic saved-post string.
                    val fallback = item.title.ifBlank {
                        item.url
                    }
                    val label = fallback.ifBlank {
                        root.context.getString(R.string.facebook_saved_post)
                    }
                    // Rows with media get empty, hidden text so a recycled row shows no old label.
                    text = if (!item.isTextOnly()) "" else label
                    visibility = if (item.isTextOnly()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                // Set on every bind so a recycled row does not keep a badge from a previous video
                // post.
                binding.badge.visibility = if (item.isVideo) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Replaced on each bind so the listener holds the post currently shown in this
                // row.
                root.setOnClickListener(MultiClickListener(item, 1, viewHolder.adapter))
            }
        }
    }

    override
    fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Only download rows clear their thumbnail request when recycled; saved-post rows return
        // unchanged.
        when (mode) {
            0 -> {
                val viewHolder = holder as DownloadViewHolder
                val ivThumbnail = viewHolder.binding.ivThumbnail
                Glide.with(ivThumbnail.context.applicationContext)
                    .clear(ivThumbnail)
            }
            else -> return
        }
    }

    /**
     * The diff runs synchronously on the calling thread, comparing the old list with the new one
     * through ItemDiffCallback. items is replaced before the updates are dispatched, so
     * getItemCount and onBindViewHolder already see the new list when RecyclerView reacts to the
     * notifications.
     */
    fun updateItems(newItems: List<Any?>) {
        val oldItems = items
        val diffCallback = ItemDiffCallback(oldItems, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        items = newItems
        diffResult.dispatchUpdatesTo(this)
    }
}
