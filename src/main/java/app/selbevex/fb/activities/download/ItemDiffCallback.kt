/*
 * Compares two position-indexed snapshots of a mixed item list for DiffUtil, using id identity for
 * downloads and plain equality for everything else.
 */
package app.selbevex.fb.activities.download

import androidx.recyclerview.widget.DiffUtil
import app.download.model.DownloadItem

/**
 * Diffs MediaAdapter's lists. A download keeps its row while its id stays, so progress updates
 * rebind the row instead of replacing it; other items match only when equal.
 */
class ItemDiffCallback(
    private val oldItems: List<Any?>,
    private val newItems: List<Any?>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // A DownloadItem compared with an item of another type falls through to equals, so mixed
        // types in the same slot match only when equal.
        return if (oldItem is DownloadItem && newItem is DownloadItem) oldItem.id == newItem.id else oldItem == newItem
    }

    /**
     * Full equality is used, so any changed field in a kept row triggers a rebind of that row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]
}
