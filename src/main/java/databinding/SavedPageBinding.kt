package databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Views of fragment_instagram_saved. */
class SavedPageBinding(
    val root: LinearLayout,
    val list: RecyclerView,
    val moreProgress: ProgressBar,
    val refresh: SwipeRefreshLayout,
    val state: TextView,
    val webViewHost: FrameLayout,
)
