package downloadui

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of layout item_download: one row of either downloads list. */
class DownloadItemBinding(
    val root: ConstraintLayout,
    val ibMore: ImageButton,
    val ivThumbnail: ImageView,
    val pbDownload: ProgressBar,
    val tvFileName: TextView,
    val tvStatus: TextView,
)
