package binding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** Views of layout fragment_downloading: the active downloads list. */
class DownloadingBinding(
    val root: ConstraintLayout,
    val rvDownloading: RecyclerView,
    val tvEmpty: TextView,
)
