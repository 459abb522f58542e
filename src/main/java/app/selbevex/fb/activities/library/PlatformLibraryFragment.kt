/*
 * Builds its binding by hand in onCreateView. onViewCreated then wires the login button, the pager
 * with its tab mediator and the page-change callback, and restores the last tab. onDestroyView
 * undoes that wiring before dropping the binding. The "platform" argument, read through
 * getPlatform, drives the tab list, the cookie domain and the preferences key. After a login,
 * stopOtherFragments makes every other child page either finish its pending login or reload for
 * the new session.
 */
package app.selbevex.fb.activities.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.databinding.FragmentLibraryPlatformBinding
import callbacks.CallbackDispatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import platforms.Platform
import app.scroll.MultiClickListener
import gb.CookieUtils
import androidx.viewbinding.ViewBindings

/**
 * Per-platform library screen: a login prompt shown while the platform has no saved
 * cookies, and a pager with the platform's two library tabs. The selected tab is stored
 * in the "library_navigation" preferences under the platform name.
 */
class PlatformLibraryFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; methods reached outside that window, such
     * as updateLoginButton, return early.
     */
    var binding: FragmentLibraryPlatformBinding? = null
    var tabMediator: TabLayoutMediator? = null

    /**
     * Registered as the fragment is constructed, as the Activity Result API requires before the
     * fragment is created; the result goes to CallbackDispatcher kind 6.
     */
    val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(6, this))

    /**
     * A single instance, so the callback registered in onViewCreated is the same object
     * unregistered in onDestroyView.
     */
    val pageChangeCallback = LibraryCallbackDispatcher(0, this)

    /**
     * The callback and the mediator are detached before the adapter and binding are cleared,
     * because both are reached through the binding's views.
     */
    override fun onDestroyView() {
        binding?.let { it.pager.unregisterOnPageChangeCallback(pageChangeCallback) }
        // Detach the tab mediator: drop its adapter observer and both listeners.
        tabMediator?.detach()
        tabMediator = null
        // Clearing the adapter lets the pager drop the LibraryPagerAdapter, which holds a
        // reference to this fragment.
        binding?.let { it.pager.adapter = null }
        binding = null
        super.onDestroyView()
    }

    /**
     * Re-checks cookies each time onResume runs, so a login finished elsewhere hides the prompt.
     */
    override fun onResume() {
        super.onResume()
        updateLoginButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws IllegalArgumentException if onCreateView has not set the binding.
        val binding = requireNotNull(binding)
        val loginButton = binding.loginButton
        val pager = binding.pager
        val platform = getPlatform()

        // The label fills the platform's name into the login text.
        loginButton.text = getString(app.selbevex.fb.R.string.library_log_in, getString(platform.labelRes()))
        loginButton.setOnClickListener(MultiClickListener(this, 6, binding))

        // Sets the prompt's visibility right away instead of waiting for onResume.
        updateLoginButton()

        // This is exhaustive over SocialPlatform, so a new platform must get its tab list here.
        val tabs = when (platform) {
            SocialPlatform.FACEBOOK, SocialPlatform.INSTAGRAM -> listOf(LibraryTab.STORIES, LibraryTab.SAVED)
            SocialPlatform.X -> listOf(LibraryTab.LIKES, LibraryTab.BOOKMARKS)
        }
        // With two tabs, a limit of 1 keeps both pages created.
        pager.offscreenPageLimit = 1
        pager.adapter = LibraryPagerAdapter(this, tabs)

        // The saved tab is applied only on a fresh start. With a saved state, the pager's own
        // restored position is kept.
        if (savedInstanceState == null) {
            // Restore the tab last viewed for this platform.
            val saved = requireContext()
                .getSharedPreferences("library_navigation", Context.MODE_PRIVATE)
                .getInt(platform.name, 0)
            // A stored index outside this platform's tabs is clamped, e.g. 5 becomes 1 and -1
            // becomes 0 for two tabs.
            val safeIndex = saved.coerceIn(tabs.indices)
            // Passing false jumps to the page without a scroll animation.
            pager.setCurrentItem(safeIndex, false)
        }

        // Titles come from the same tabs list the adapter uses, so each title lines up with its
        // page by position.
        val mediator = TabLayoutMediator(binding.tabs, pager) { tab, position -> tab.setText(tabs[position].titleRes) }
        mediator.attach()
        // The page-change callback is added after the restore, so restoring the tab does not write
        // it back to preferences.
        tabMediator = mediator

        pager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Refreshes the login button, then resets every other child fragment so it reloads
     * with the current login state.
     */
    fun stopOtherFragments(except: Fragment) {
        updateLoginButton()
        // [except] is skipped by identity, so only the other children are reset.
        val siblings = childFragmentManager.fragments.filter { it !== except }
        // Each child type has its own reset; any other child type is left alone.
        for (sibling in siblings) {
            when (sibling) {
                is FbFragment -> sibling.onLoginResult()

                is FacebookSavedFragment -> {
                    // A pending load is completed instead of restarted.
                    if (sibling.webLoader.hasPendingLogin()) {
                        sibling.webLoader.onPageReady()
                        continue
                    }
                    // Clearing cookies makes the reload treat the session as new.
                    sibling.cookies = null
                    // Only attached children reload now.
                    if (sibling.isAdded) sibling.loadSavedPage(false)
                }

                is InstagramStoriesFragment -> {
                    if (sibling.observer.hasPendingLogin()) {
                        sibling.observer.onPageReady()
                        continue
                    }
                    // The old account is dropped, and loadStoriesPage records the new cookie.
                    sibling.storyAccount = null
                    if (sibling.isAdded) sibling.loadStoriesPage(false)
                }

                is InstagramSavedFragment -> {
                    if (sibling.loadController.hasPendingLogin()) {
                        sibling.loadController.onPageReady()
                        continue
                    }
                    // The old account id is dropped before the session restarts.
                    sibling.accountId = null
                    if (sibling.isAdded) sibling.startSession(false)
                }

                is XTimelineFragment -> sibling.clearAccount()
            }
        }
    }

    /**
     * Shows the login button and its container only while no cookies are saved for
     * this screen's platform.
     */
    fun updateLoginButton() {
        // No binding means no view, so there is nothing to update.
        val binding = binding ?: return
        val loginButton: View = binding.loginButton
        val context = requireContext()
        // This is exhaustive, so a new platform needs its cookie domain here.
        val cookieDomain = when (getPlatform()) {
            SocialPlatform.FACEBOOK -> Platform.FACEBOOK
            SocialPlatform.INSTAGRAM -> Platform.INSTAGRAM
            SocialPlatform.X -> Platform.X
        }
        val hasCookies = CookieUtils.hasSavedSession(context, cookieDomain)
        // The button is re-enabled on every refresh, whatever the cookie state.
        loginButton.isEnabled = true
        // With cookies saved, the button and its container are both hidden; without them, both
        // show.
        loginButton.visibility = if (hasCookies) View.GONE else View.VISIBLE
        binding.loginContainer.visibility = if (hasCookies) View.GONE else View.VISIBLE
    }

    /**
     * The root is cast to LinearLayout for the binding, so the layout's root must be one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(app.selbevex.fb.R.layout.fragment_library_platform, container, false)
        // Each required view is checked, and a missing one throws with its resource name.
        val loginButton = ViewBindings.findChildViewById<View>(rootView, app.selbevex.fb.R.id.library_login_button) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_login_button)}")
        val loginContainer = ViewBindings.findChildViewById<View>(rootView, app.selbevex.fb.R.id.library_login_container) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_login_container)}")
        val pager = ViewBindings.findChildViewById<View>(rootView, app.selbevex.fb.R.id.library_pager) as ViewPager2? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_pager)}")
        val tabs = ViewBindings.findChildViewById<View>(rootView, app.selbevex.fb.R.id.library_tabs) as TabLayout? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_tabs)}")
        // Stored here so that onViewCreated, which runs next, can read it through requireNotNull.
        binding = FragmentLibraryPlatformBinding(
            rootView as LinearLayout,
            loginButton,
            loginContainer,
            pager,
            tabs,
        )
        return rootView
    }

    /**
     * requireArguments throws IllegalStateException when no arguments were set, so every instance
     * needs a "platform" entry, as LibraryFragment.setupPlatformTabs provides.
     */
    fun getPlatform(): SocialPlatform {
        // The "platform" argument picks the tabs, the cookie domain and the preferences key.
        val name = requireArguments().getString("platform")
        return SocialPlatform.fromName(name)
    }
}
