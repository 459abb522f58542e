package app.selbevex.fb.activities.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import app.selbevex.fb.activities.fb.FbFragment
import binding.HttpRequestBuilder
import ab.CallbackDispatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import cookie.CookieDomain
import app.scroll.MultiClickListener
import gb.CookieUtils

/**
 * Per-platform library screen: a login prompt shown while the platform has no saved
 * cookies, and a pager with the platform's two library tabs. The selected tab is stored
 * in the "library_navigation" preferences under the platform name.
 */
class LibraryFragment2 : e1.u_2() {

    var binding: HttpRequestBuilder? = null
    var tabMediator: ha.l_2? = null

    val loginLauncher = L(e.a_2(1), CallbackDispatcher(6, this))

    val pageChangeCallback = LibraryCallbackDispatcher(0, this)

    /**
     * The callback and the mediator are detached before the adapter and binding are cleared,
     * because both are reached through the binding's views.
     */
    override fun A() {
        binding?.let { ((it.pager as ViewPager2).A.b as ArrayList<Any?>).remove(pageChangeCallback) }
        val mediator = tabMediator
        if (mediator != null) {
            // Detach the tab mediator: drop its adapter observer and both listeners.
            val adapter = mediator.e as q3.f0_2?
            if (adapter != null) {
                // Unregister before clearing h, since h is the registered observer.
                adapter.a.unregisterObserver(mediator.h as h4.a_2?)
                mediator.h = null
            }
            (mediator.b as TabLayout).l0.remove(mediator.g as ha.k_2?)
            ((mediator.c as ViewPager2).A.b as ArrayList<Any?>).remove(mediator.f as ha.j_2?)
            mediator.g = null
            mediator.f = null
            mediator.e = null
            mediator.a = false
        }
        tabMediator = null
        binding?.let { (it.pager as ViewPager2).setAdapter(null) }
        binding = null
        a0 = true
    }

    /**
     * Re-checks cookies each time E runs, so a login finished elsewhere hides the prompt.
     */
    override fun E() {
        a0 = true
        updateLoginButton()
    }

    override fun I(view: View, bundle: Bundle?) {
        // Throws IllegalArgumentException if z has not set the binding.
        val b = requireNotNull(binding)
        val loginButton = b.loginButton as MaterialButton
        val pager = b.pager as ViewPager2
        val platform = getPlatform()

        loginButton.text = n(arrayOf<Any?>(m(platform.labelRes())), app.selbevex.fb.R.string.library_log_in)
        loginButton.setOnClickListener(MultiClickListener(this, 6, b))

        updateLoginButton()

        // This is exhaustive over LoginPlatform, so a new platform must get its tab list here.
        val tabs = when (platform) {
            LoginPlatform.FB, LoginPlatform.INSTAGRAM -> listOf(LibraryTab.STORIES, LibraryTab.SAVED)
            LoginPlatform.X -> listOf(LibraryTab.LIKES, LibraryTab.BOOKMARKS)
        }
        // With two tabs, a limit of 1 keeps both pages created.
        pager.setOffscreenPageLimit(1)
        pager.setAdapter(LibraryPagerAdapter(this, tabs))

        // The saved tab is applied only on a fresh start. With a saved state, the pager's own
        // restored position is kept.
        if (bundle == null) {
            // Restore the tab last viewed for this platform.
            val saved = O()
                .getSharedPreferences("library_navigation", 0)
                .getInt(platform.name, 0)
            // A stored index outside this platform's tabs is clamped, e.g. 5 becomes 1 and -1
            // becomes 0 for two tabs.
            val safeIndex = saved.coerceIn(tabs.indices)
            pager.b(safeIndex, false)
        }

        val mediator = ha.l_2(b.tabs as TabLayout, pager, CallbackDispatcher(7, tabs))
        mediator.a()
        // The page-change callback is added after the restore, so restoring the tab does not write
        // it back to preferences.
        tabMediator = mediator

        (pager.A.b as ArrayList<Any?>).add(pageChangeCallback)
    }

    /**
     * Refreshes the login button, then resets every other child fragment so it reloads
     * with the current login state.
     */
    fun stopOtherFragments(except: e1.u_2) {
        updateLoginButton()
        // [except] is skipped by identity, so only the other children are reset.
        val matchesForTarget = h().c.p().filter { it !== except }
        for (sibling in matchesForTarget) {
            when (sibling) {
                is FbFragment -> sibling.onAccountActionDone()

                is FacebookSavedFragment -> {
                    // A pending load is completed instead of restarted.
                    if (sibling.webLoader.hasHandler()) {
                        sibling.webLoader.onSuccess()
                        continue
                    }
                    sibling.cookies = null
                    if (sibling.u()) sibling.execute(false)
                }

                is InstagramStoriesFragment -> {
                    if (sibling.assetHandler.hasHandler()) {
                        sibling.assetHandler.onSuccess()
                        continue
                    }
                    sibling.storyAccount = null
                    if (sibling.u()) sibling.execute(false)
                }

                is BrowserFragment -> {
                    if (sibling.fetcher.hasHandler()) {
                        sibling.fetcher.onSuccess()
                        continue
                    }
                    sibling.mediaPage = null
                    if (sibling.u()) sibling.execute(false)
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
        val binding = binding ?: return
        val loginButton: View = binding.loginButton as MaterialButton
        val context = O()
        // This is exhaustive, so a new platform needs its cookie domain here.
        val cookieDomain = when (getPlatform()) {
            LoginPlatform.FB -> CookieDomain.FACEBOOK
            LoginPlatform.INSTAGRAM -> CookieDomain.INSTAGRAM
            LoginPlatform.X -> CookieDomain.X
        }
        val hasCookies = CookieUtils.hasCookies(context, cookieDomain)
        // The button is re-enabled on every refresh, whatever the cookie state.
        loginButton.isEnabled = true
        loginButton.visibility = if (hasCookies) View.GONE else View.VISIBLE
        (binding.loginContainer as LinearLayout).visibility = if (hasCookies) View.GONE else View.VISIBLE
    }

    override fun z(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(app.selbevex.fb.R.layout.fragment_library_platform, container, false)
        // Each required view is checked, and a missing one throws with its resource name.
        val loginButton = CookieUtils.findChildViewById(rootView, app.selbevex.fb.R.id.library_login_button) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_login_button)}")
        val loginContainer = CookieUtils.findChildViewById(rootView, app.selbevex.fb.R.id.library_login_container) as LinearLayout? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_login_container)}")
        val pager = CookieUtils.findChildViewById(rootView, app.selbevex.fb.R.id.library_pager) as ViewPager2? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_pager)}")
        val tabs = CookieUtils.findChildViewById(rootView, app.selbevex.fb.R.id.library_tabs) as TabLayout? ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(app.selbevex.fb.R.id.library_tabs)}")
        binding = HttpRequestBuilder(
            rootView as LinearLayout,
            loginButton,
            loginContainer,
            pager,
            tabs,
        )
        return rootView
    }

    fun getPlatform(): LoginPlatform {
        // The "platform" argument picks the tabs, the cookie domain and the preferences key.
        val name = N().getString("platform")
        return LoginPlatform.fromName(name)
    }
}
