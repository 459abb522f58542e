package binding

import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/** Views of layout fragment_download: the Downloads tab's tabs and pager. */
class DownloadBinding(
    val root: LinearLayout,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2,
)
