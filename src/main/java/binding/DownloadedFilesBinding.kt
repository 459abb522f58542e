package binding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** Views of layout fragment_downloaded: the finished files list. */
class DownloadedFilesBinding(
    val root: ConstraintLayout,
    val recyclerView: RecyclerView,
    val emptyView: TextView,
)
