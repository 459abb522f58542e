package app.selbevex.fb.activities.download

import androidx.recyclerview.widget.RecyclerView
import downloadui.DownloadItemBinding

/** A download row; MediaAdapter binds it through [binding] and hands clicks to [adapter]. */
class DownloadViewHolder(
    val adapter: MediaAdapter,
    val binding: DownloadItemBinding,
) : RecyclerView.ViewHolder(binding.root)
