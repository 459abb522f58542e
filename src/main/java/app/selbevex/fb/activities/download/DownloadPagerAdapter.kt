/*
 * Supplies the two fixed pages of the downloads pager: position 0 builds a DownloadingFragment,
 * and every other position builds a DownloadedFilesFragment.
 */
package app.selbevex.fb.activities.download

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The Downloads tab's two pages: the active downloads, then the finished files. */
class DownloadPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) DownloadingFragment() else DownloadedFilesFragment()
}
