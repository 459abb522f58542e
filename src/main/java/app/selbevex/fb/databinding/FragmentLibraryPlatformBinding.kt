package app.selbevex.fb.databinding

import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout

/** Views of fragment_library_platform. */
class FragmentLibraryPlatformBinding(
    val root: LinearLayout,
    val loginButton: MaterialButton,
    val loginContainer: LinearLayout,
    val pager: ViewPager2,
    val tabs: TabLayout,
)
