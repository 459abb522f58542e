package app.selbevex.fb.activities.main

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.n0_2
import androidx.activity.o0_2
import androidx.activity.t_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.f0_2
import androidx.core.view.h0_2
import androidx.lifecycle.Lifecycle
import app.core.BackgroundTask
import app.core.DispatchReceiver
import app.selbevex.fb.R
import app.selbevex.fb.activities.download.DownloadFragment
import app.selbevex.fb.activities.help.HelpActivity
import app.selbevex.fb.activities.home.HomeFragment
import app.selbevex.fb.activities.library.LibraryFragment
import app.selbevex.fb.activities.library.SocialPlatform
import app.selbevex.fb.activities.login.ConsentUpdateTask
import app.selbevex.fb.activities.settings.SettingsFragment
import ui.listeners.MainStartupTask
import ui.listeners.NavItem
import ui.listeners.PlatformSelectionListener
import ui.listeners.ToolbarInsetsListener
import com.google.android.gms.internal.consent_sdk.c7_2
import com.google.android.gms.internal.consent_sdk.z2_2
import com.google.android.gms.internal.consent_sdk.c_2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import compat.registerReceiverCompat
import consent.ConsentSuccessListener
import app.session.MultiServiceHolder
import e1.a_2
import e1.k0_2
import g.h
import media.MediaTypes
import startup.StartGuard
import gb.CookieUtils
import java.util.Queue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : h() {

    private lateinit var binding: MultiServiceHolder

    // Track whether to show help menu item
    private var showHelpItem: Boolean = true

    // Track current navigation item
    private var currentNavigationId: Int = R.id.navigation_home

    private val downloadReceiver = DispatchReceiver(1, this)

    private val navItems = listOf(
        NavItem(R.id.navigation_home, "home", R.string.home) { HomeFragment() },
        NavItem(R.id.navigation_fb, "library", R.string.library) { LibraryFragment() },
        NavItem(R.id.navigation_download, "download", R.string.download) { DownloadFragment() },
        NavItem(R.id.navigation_settings, "settings", R.string.settings) { SettingsFragment() }
    )

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (binding.first as ConstraintLayout).requestLayout()
        // Re-apply window insets to the root layout
        f0_2.c(binding.fifth as ConstraintLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        t_2.a(this, o0_2(0, 0, 2, n0_2.A), 2)

        val view = layoutInflater.inflate(R.layout.activity_main, null, false)

        // Builds the error for a view missing from the layout
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val bottomNav = CookieUtils.findChildViewById(view, R.id.bottom_nav) as BottomNavigationView?
            ?: throw missingView(R.id.bottom_nav)
        val platformContainer =
            CookieUtils.findChildViewById(view, R.id.library_platform_container) as ConstraintLayout?
                ?: throw missingView(R.id.library_platform_container)
        val platformSelector = CookieUtils.findChildViewById(view, R.id.library_platform_selector) as RadioGroup?
            ?: throw missingView(R.id.library_platform_selector)
        val root = view as ConstraintLayout
        val navHost = CookieUtils.findChildViewById(view, R.id.nav_host_fragment) as FrameLayout?
            ?: throw missingView(R.id.nav_host_fragment)
        // These radio buttons are looked up only to fail fast when the layout lacks one; the
        // results are not kept.
        CookieUtils.findChildViewById(view, R.id.platform_facebook) as RadioButton?
            ?: throw missingView(R.id.platform_facebook)
        CookieUtils.findChildViewById(view, R.id.platform_instagram) as RadioButton?
            ?: throw missingView(R.id.platform_instagram)
        CookieUtils.findChildViewById(view, R.id.platform_x) as RadioButton?
            ?: throw missingView(R.id.platform_x)
        val toolbar = CookieUtils.findChildViewById(view, R.id.toolbar) as MaterialToolbar?
            ?: throw missingView(R.id.toolbar)

        // The root layout is passed both first and fifth, so binding.first and binding.fifth are
        // the same view.
        binding = MultiServiceHolder(root, bottomNav, platformContainer, platformSelector, root, navHost, toolbar, 5)
        setContentView(root)

        // Request a consent information update and run the startup task once
        val startupTask = MainStartupTask(this, 0)
        val consentInformation = (c_2.u(this).h as c7_2).d() as z2_2
        val requestParameters = MediaTypes(5)
        val startGuard = StartGuard(startupTask)
        val successListener = ConsentSuccessListener(this, consentInformation, startGuard, 1)
        val failureListener = ConsentUpdateTask(consentInformation, 1, startGuard)
        synchronized(consentInformation.d) {
            consentInformation.g = true
        }
        consentInformation.i = requestParameters
        (consentInformation.f.f.get() as Queue<Long>).add(System.currentTimeMillis())
        val consentClient = consentInformation.b
        val requestTask = BackgroundTask(consentClient, this, requestParameters, successListener, failureListener, 3)
        (consentClient.c as Executor).execute(requestTask)
        // The guard's flag only ever goes from false to true, so the startup task runs at most
        // once through this guard, even if consent information is already available here.
        if (consentInformation.a() && (startGuard.started as AtomicBoolean).compareAndSet(false, true)) {
            startupTask.run()
        }

        u(binding.seventh as MaterialToolbar)

        h0_2.u(
            binding.fifth as ConstraintLayout,
            ToolbarInsetsListener(this)
        )

        // Determine initial navigation item
        currentNavigationId = savedInstanceState?.getInt("current_navigation_id")
            ?: R.id.navigation_home

        // Every removal and addition below goes into this one transaction, committed together
        // further down.
        val transaction = a_2(m())
        // Remove the old "fb" fragment
        m().B("fb")?.let { transaction.i(it) }

        // Check for each of our fragments and add them to the FragmentManager if needed.
        navItems.forEach { navItem ->
            if (m().B(navItem.tag) == null) {
                val fragment = navItem.createFragment()
                transaction.f(R.id.nav_host_fragment, fragment, navItem.tag, 1)
                // Hide all fragments that are not the selected one.
                if (navItem.itemId != currentNavigationId) {
                    // Tabs that are not selected are hidden and held at STARTED, so only the
                    // selected tab reaches RESUMED.
                    transaction.h(fragment)
                    transaction.j(fragment, Lifecycle.State.STARTED)
                }
            }
        }
        transaction.e()

        // Bottom navigation listener
        (binding.second as BottomNavigationView).setOnItemSelectedListener(ToolbarInsetsListener(this))

        // Library platform selector
        val libraryFragment = m().B("library") as LibraryFragment
        // This when must cover every SocialPlatform; a new platform needs its own radio button id
        // here.
        val initialPlatformViewId = when (libraryFragment.selectedPlatform) {
            SocialPlatform.FACEBOOK -> R.id.platform_facebook
            SocialPlatform.INSTAGRAM -> R.id.platform_instagram
            SocialPlatform.X -> R.id.platform_x
        }
        (binding.fourth as RadioGroup).check(initialPlatformViewId)

        (binding.fourth as RadioGroup).setOnCheckedChangeListener(
            PlatformSelectionListener(libraryFragment)
        )

        // Set initial navigation item and update fragment visibility
        (binding.second as BottomNavigationView).selectedItemId = currentNavigationId
        // Called directly so fragment visibility, title and menu are set even if setting
        // selectedItemId above did not trigger the listener.
        selectNavigationItem(currentNavigationId)

        // Handle shared intent only on fresh start (not on configuration change / restore)
        if (savedInstanceState == null) {
            // On recreation the same intent would be handled again, so shared text is only taken
            // on a fresh start.
            handleSharedIntent(intent)
        }

        // Register receiver
        registerReceiverCompat(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_action_menu, menu)
        // Hide help item on non-home fragments
        menu.findItem(R.id.action_help)?.isVisible = showHelpItem
        return true
    }

    override fun onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, for example when onCreate
        // failed before registering it.
        runCatching { unregisterReceiver(downloadReceiver) }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced so later reads of intent return the newest one rather than the launch intent.
        setIntent(intent)
        handleSharedIntent(intent)
    }

    // Handle click on help menu item
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_help) {
            startActivity(Intent(this, HelpActivity::class.java))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key must match the one read in onCreate.
        outState.putInt("current_navigation_id", currentNavigationId)
        super.onSaveInstanceState(outState)
    }

    fun handleSharedIntent(intent: Intent?) {
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            // Only plain-text shares are handled; a share with no text is ignored before switching
            // tabs.
            val sharedUrl = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString() ?: return
            // Switch to the Home tab
            (binding.second as BottomNavigationView).selectedItemId = R.id.navigation_home
            // Deliver the text as the "shared_link" fragment result, or keep it until a listener is started.
            val fragmentManager = m()
            val result = Bundle()
            result.putString("text", sharedUrl)
            val resultListener = fragmentManager.l.get("shared_link") as e1.h0_2?
            if (resultListener != null && resultListener.a.d >= Lifecycle.State.STARTED) {
                resultListener.b.a(result)
            } else {
                fragmentManager.k.put("shared_link", result)
            }
            if (k0_2.G(2)) {
                Log.v("FragmentManager", "Setting fragment result with key shared_link and result $result")
            }
        }
    }

    fun selectNavigationItem(itemId: Int) {
        // An unknown id changes nothing, including currentNavigationId.
        val selectedItem = navItems.find { it.itemId == itemId } ?: return

        val transaction = a_2(m())
        navItems.forEach { navItem ->
            val fragment = m().B(navItem.tag) ?: return@forEach
            if (navItem.itemId == itemId) {
                transaction.k(fragment)
                transaction.j(fragment, Lifecycle.State.RESUMED)
            } else {
                transaction.h(fragment)
                transaction.j(fragment, Lifecycle.State.STARTED)
            }
        }
        // Every tag found gets exactly one of shown-and-RESUMED or hidden-and-STARTED.
        transaction.d(false)

        // Update current tracked navigation id
        currentNavigationId = itemId

        // Update help item visibility - only show for Home fragment
        showHelpItem = (itemId == R.id.navigation_home)
        // navigation_fb is the Library tab in navItems.
        val isLibrary = (itemId == R.id.navigation_fb)

        // Show/Hide library platform container
        (binding.third as ConstraintLayout).visibility = if (isLibrary) View.VISIBLE else View.GONE
        // Action bar state depends on whether the library is shown
        l()?.T(!isLibrary)
        // Update toolbar title for the current fragment
        l()?.W(selectedItem.titleResId)
        // Invalidate options menu to show/hide help item
        invalidateOptionsMenu()
    }

    companion object {
        private const val DEFAULT_NAV_FLAG = 0
    }
}
