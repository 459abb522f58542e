/*
 * Routes clicks from several screens through one View.OnClickListener: the kind chosen at
 * construction picks a branch, and host and data are cast to whatever that branch expects before
 * the click is forwarded to a host, an adapter callback or a fragment method. Most branches only
 * unpack and forward. Kind 6 starts a platform login, kind 8 toggles media selection in a dialog,
 * and the fallback wraps another listener and reports to a tracker. Nothing is kept between
 * clicks, so each click reads the host's state as it is at that moment.
 */
package app.scroll

import android.content.Intent
import android.view.View
import app.download.model.StoryTrayEntry
import app.facebook.saved.FacebookSavedPost
import app.selbevex.fb.databinding.FragmentLibraryPlatformBinding
import app.selbevex.fb.activities.home.SavedPostsHost
import story.StoryHost
import app.instagram.auth.InstagramSavedPost
import app.selbevex.fb.activities.download.MediaAdapter
import app.selbevex.fb.activities.library.FacebookSavedFragment
import app.selbevex.fb.activities.library.SocialPlatform
import app.selbevex.fb.activities.login.LoginActivity
import app.drarania.LibraryItem

/**
 * A host or data of the wrong type for kind shows up only at click time, as a ClassCastException.
 * Any kind outside 0 to 8 takes the fallback branch.
 */
class MultiClickListener(val host: Any, val kind: Int, val data: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = host as app.scroll.ContentAdapter
                val story = data as StoryTrayEntry
                val storyHost = adapter.primary as StoryHost
                storyHost.dispatch(story)
            }
            1 -> {
                val post = host as FacebookSavedPost
                val adapter = data as MediaAdapter
                @Suppress("UNCHECKED_CAST")
                val callback = adapter.callback as (FacebookSavedPost) -> Unit
                val postHost = adapter.host
                // Text-only posts go to the adapter's callback, and every other post goes to the
                // adapter's host function.
                if (post.isTextOnly()) callback.invoke(post)
                else postHost.invoke(post)
            }
            2 -> {
                val fragment = host as FacebookSavedFragment
                val post = data as FacebookSavedPost
                fragment.openPost(post)
            }
            3 -> {
                val adapter = host as app.scroll.ContentAdapter
                val post = data as InstagramSavedPost
                val savedPostsHost = adapter.primary as SavedPostsHost
                savedPostsHost.open(post)
            }
            4 -> {
                val fragment = host as app.selbevex.fb.activities.library.InstagramSavedFragment
                val post = data as InstagramSavedPost
                fragment.openPost(post)
            }
            5 -> {
                val fragment = host as app.selbevex.fb.activities.library.InstagramStoriesFragment
                // The bare cast smart-casts data to String for the next line, or throws if data
                // holds anything else.
                data as String
                fragment.loadStoryUrl(data)
            }
            6 -> {
                val libraryFragment = host as app.selbevex.fb.activities.library.PlatformLibraryFragment
                data as FragmentLibraryPlatformBinding
                val platform = libraryFragment.getPlatform()
                val loginLauncher = libraryFragment.loginLauncher
                if (platform == SocialPlatform.FACEBOOK) {
                    val savedPage = libraryFragment.childFragmentManager.findFragmentByTag("f1")
                    // On Facebook, the saved page gets LoginActivity with a login URL and the
                    // saved page URL; that page is pager item 1 with a FacebookSavedFragment under
                    // tag f1. Otherwise an FbFragment under tag f0 runs its own login. Either case
                    // returns before the generic intent below is built.
                    if (data.pager.currentItem == 1 && savedPage is FacebookSavedFragment) {
                        val context = libraryFragment.requireContext()
                        val loginIntent = LoginActivity.createIntent(context, "https://www.facebook.com/login", "https://www.facebook.com/saved")
                        loginLauncher.launch(loginIntent)
                        return
                    }
                    val fbFragment = libraryFragment.childFragmentManager.findFragmentByTag("f0") as? app.selbevex.fb.activities.fb.FbFragment
                    if (fbFragment != null) {
                        fbFragment.startLogin()
                        return
                    }
                }
                // Facebook opens LoginActivity. Instagram and X share SocialLoginActivity, told
                // by the extra which of the two it is.
                val intent = when (libraryFragment.getPlatform()) {
                    SocialPlatform.FACEBOOK -> Intent(libraryFragment.requireContext(), LoginActivity::class.java)
                    SocialPlatform.INSTAGRAM, SocialPlatform.X -> Intent(libraryFragment.requireContext(), app.selbevex.fb.activities.login.SocialLoginActivity::class.java).putExtra("social_login_platform", if (libraryFragment.getPlatform() == SocialPlatform.INSTAGRAM) "instagram" else "x")
                }
                // Instagram and X reach this point, and Facebook reaches it only when neither
                // fragment above matched. The button is disabled before the launch, and this
                // listener never turns it back on.
                data.loginButton.isEnabled = false
                loginLauncher.launch(intent)
            }
            7 -> {
                val adapter = host as app.selbevex.fb.activities.library.LikesAdapter
                val item = data as LibraryItem
                val listener = adapter.listener
                listener.invoke(item)
            }
            8 -> {
                val dialog = host as mediaselector.MediaSelectorDialog
                val adapter = data as ContentAdapter
                // select all when any item is unselected, otherwise clear the selection
                val isSelected = dialog.postModel.mediaModels.any { !it.isSelected }
                val models = dialog.postModel.mediaModels
                var i = 0
                val count = models.size
                while (i < count) {
                    models[i].isSelected = isSelected
                    i++
                }
                val size = dialog.postModel.mediaModels.size
                // Rows 0 to size-1 are redrawn after the flags change, and then updateButtons runs
                // so the buttons read the new selection.
                adapter.notifyItemRangeChanged(0, size)
                dialog.updateButtons()
            }
            else -> {
                val dispatcher = host as app.tracking.TrackerImpl
                val self = data as View.OnClickListener
                // The wrapped listener handles the click first and track(1) runs after it, so an
                // exception from the wrapped listener skips the tracking.
                self.onClick(v)
                dispatcher.track(1)
            }
        }
    }
}
