/*
 * Builds the pager's pages from the tab list chosen by PlatformLibraryFragment. Stories and saved
 * pages get their Facebook or Instagram fragment according to the host's platform, while likes and
 * bookmarks always get the same fragments. FragmentStateAdapter creates each page when it is
 * needed.
 */
package app.selbevex.fb.activities.library

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.selbevex.fb.activities.fb.FbFragment

/** Pages of a platform's Library screen: one fragment per tab of [host]'s platform. */
class LibraryPagerAdapter(
    private val host: PlatformLibraryFragment,
    private val tabs: List<LibraryTab>,
) : FragmentStateAdapter(host) {

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment {
        // Read at creation time; every platform other than Facebook gets the Instagram variants
        // for stories and saved.
        val facebook = host.getPlatform() == SocialPlatform.FACEBOOK
        return when (tabs[position]) {
            LibraryTab.STORIES -> if (facebook) FbFragment() else InstagramStoriesFragment()
            LibraryTab.SAVED -> if (facebook) FacebookSavedFragment() else InstagramSavedFragment()
            LibraryTab.LIKES -> LikesTab()
            LibraryTab.BOOKMARKS -> BookmarksTab()
        }
    }
}
