/*
 * Shows the download screen as two tabs over a ViewPager2. onCreateView inflates the layout, looks
 * up the tab layout and pager by id and keeps them in a DownloadBinding, throwing if either view
 * is absent. onViewCreated then gives the pager a DownloadPagerAdapter and uses TabLayoutMediator
 * to label positions 0 and 1. The binding exists only between onCreateView and onDestroyView, and
 * onViewCreated depends on that order.
 */
package app.selbevex.fb.activities.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import app.selbevex.fb.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import binding.DownloadBinding

class DownloadFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated dereferences it with !!
     * and so must run inside that window.
     */
    var binding: DownloadBinding? = null

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        // Views are looked up by hand; the id of the first missing one is reported
        var missingId = R.id.tab_layout
        val tabLayout = ViewBindings.findChildViewById<TabLayout>(view, R.id.tab_layout)
        if (tabLayout != null) {
            missingId = R.id.view_pager
            val viewPager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.view_pager)
            if (viewPager != null) {
                // The layout's root must be a LinearLayout, or this cast throws
                // ClassCastException.
                val root = view as LinearLayout
                binding = DownloadBinding(root, tabLayout, viewPager)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override
    fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val pagerAdapter = DownloadPagerAdapter(this)
        binding!!.viewPager.adapter = pagerAdapter
        // Tab positions other than 0 and 1 get no label, and a null activity leaves the text null.
        TabLayoutMediator(
            binding!!.tabLayout,
            binding!!.viewPager
        ) { tab, position ->
            when (position) {
                0 -> tab.text = activity?.resources?.getText(R.string.download)
                1 -> tab.text = activity?.resources?.getText(R.string.downloaded)
            }
        }.attach()
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding views of a destroyed view
        // hierarchy until the next onCreateView.
        binding = null
    }
}
