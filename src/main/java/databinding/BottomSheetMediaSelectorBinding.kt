package databinding

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of layout/bottom_sheet_media_selector. */
class BottomSheetMediaSelectorBinding(
    val root: LinearLayout,
    val btnDownload: Button,
    val btnSelectAll: TextView,
    val rvMedia: RecyclerView
)
