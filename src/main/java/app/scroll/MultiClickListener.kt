package app.scroll

import android.content.Intent
import android.view.View
import app.download.model.PostEvent
import app.facebook.saved.FacebookSavedPost
import app.selbevex.fb.databinding.FragmentLibraryPlatformBinding
import app.selbevex.fb.activities.home.SavedPostsHost
import story.StoryHost
import app.instagram.auth.FeedEvent
import app.selbevex.fb.activities.download.MediaAdapter
import app.selbevex.fb.activities.library.FacebookSavedFragment
import app.selbevex.fb.activities.library.LoginPlatform
import app.selbevex.fb.activities.login.LoginActivity
import app.drarania.LibraryItem

/**
 * kind decides how host and data are cast. A mismatched pair throws ClassCastException on the
 * first click.
 */
class MultiClickListener(val host: Any, val kind: Int, val data: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = host as app.scroll.ContentAdapter
                val dispatcher = data as PostEvent
                val self = adapter.primary as StoryHost
                self.dispatch(dispatcher)
            }
            1 -> {
                val item = host as FacebookSavedPost
                val holder = data as MediaAdapter
                @Suppress("UNCHECKED_CAST")
                val container = holder.callback as (FacebookSavedPost) -> Unit
                val handler = holder.host
                // Text-only posts go to the adapter's callback, while posts with media go to its
                // host.
                if (item.isTextOnly()) container.invoke(item)
                else handler.invoke(item)
            }
            2 -> {
                val loader = host as FacebookSavedFragment
                val adapter = data as FacebookSavedPost
                loader.openPost(adapter)
            }
            3 -> {
                val adapter = host as app.scroll.ContentAdapter
                val dispatcher = data as FeedEvent
                val self = adapter.primary as SavedPostsHost
                self.open(dispatcher)
            }
            4 -> {
                val loader = host as app.selbevex.fb.activities.library.BrowserFragment
                val adapter = data as FeedEvent
                loader.openPost(adapter)
            }
            5 -> {
                val loader = host as app.selbevex.fb.activities.library.InstagramStoriesFragment
                data as String
                loader.loadStoryUrl(data)
            }
            6 -> {
                val loader = host as app.selbevex.fb.activities.library.PlatformLibraryFragment
                data as FragmentLibraryPlatformBinding
                val kind = loader.getPlatform()
                val holder = loader.loginLauncher
                if (kind == LoginPlatform.FACEBOOK) {
                    // ViewPager2's FragmentStateAdapter tags pages as "f" plus the item id, so
                    // "f1" and "f0" are the pager's second and first pages.
                    val screen = loader.childFragmentManager.findFragmentByTag("f1")
                    if (data.pager.currentItem == 1 && screen is FacebookSavedFragment) {
                        val arg = loader.requireContext()
                        // On the saved tab, login opens the Facebook login page and then continues
                        // to the saved page.
                        val adapter = LoginActivity.createIntent(arg, "https://www.facebook.com/login", "https://www.facebook.com/saved")
                        holder.launch(adapter)
                        return
                    }
                    // When the first page holds an FbFragment, login runs inside it. Otherwise
                    // this falls through to a separate login activity.
                    val fragment = loader.childFragmentManager.findFragmentByTag("f0") as? app.selbevex.fb.activities.fb.FbFragment
                    if (fragment != null) {
                        fragment.startLogin()
                        return
                    }
                }
                // Ordinal 0 opens LoginActivity. Ordinals 1 and 2 share SocialLoginActivity, told
                // by the extra whether it is Instagram or X. Any other ordinal throws.
                val intent = when (loader.getPlatform().ordinal) {
                    0 -> Intent(loader.requireContext(), LoginActivity::class.java)
                    1, 2 -> Intent(loader.requireContext(), app.selbevex.fb.activities.login.SocialLoginActivity::class.java).putExtra("social_login_platform", if (loader.getPlatform() == LoginPlatform.INSTAGRAM) "instagram" else "x")
                    else -> throw NoWhenBranchMatchedException()
                }
                data.loginButton.isEnabled = false
                // The button is disabled before launching, so repeated taps do not start a second
                // login.
                holder.launch(intent)
            }
            7 -> {
                val adapter = host as app.selbevex.fb.activities.library.LikesAdapter
                val dispatcher = data as LibraryItem
                val self = adapter.listener
                self.invoke(dispatcher)
            }
            8 -> {
                val loader = host as mediaselector.MediaSelectorDialog
                val adapter = data as ContentAdapter
                // select all when any item is unselected, otherwise clear the selection
                val isSelected = loader.postModel.mediaModels.any { !it.isSelected }
                val alpha = loader.postModel.mediaModels
                var index0 = 0
                // With three items and one unselected, all three become selected; with all three
                // selected, all are cleared. An empty list changes nothing and notifies a
                // zero-length range.
                val index = alpha.size
                while (index0 < index) {
                    alpha[index0].isSelected = isSelected
                    index0++
                }
                val left = loader.postModel.mediaModels.size
                // The whole list is notified from position 0, since every item may have flipped.
                adapter.notifyItemRangeChanged(0, left)
                loader.updateButtons()
            }
            else -> {
                val dispatcher = host as app.tracking.TrackerImpl
                val self = data as View.OnClickListener
                // The wrapped listener runs first and the click is tracked after it; if the
                // listener throws, nothing is tracked.
                self.onClick(v)
                dispatcher.track(1)
            }
        }
    }
}
