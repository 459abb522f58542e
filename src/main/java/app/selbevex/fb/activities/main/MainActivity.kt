/*
 * Hosts a four-tab screen whose fragments are all added once to one container and then switched by
 * hiding, showing and capping their lifecycle. onCreate inflates the layout, checks that every
 * required view exists, starts a consent information request and builds the fragments. Then
 * selectNavigationItem sets the visible tab. It is the one place that keeps the shown fragment,
 * the toolbar title, the platform strip and the help item in step, and currentNavigationId
 * survives recreation through the saved state. Shared plain-text intents from a fresh start or
 * onNewIntent go through handleSharedIntent. A download-complete receiver lives from the end of
 * onCreate to onDestroy.
 */
package app.selbevex.fb.activities.main

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBindings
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
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.android.material.bottomnavigation.BottomNavigationView
import compat.registerReceiverCompat
import navigation.MainNavigationListener
import consent.ConsentGate
import consent.ConsentSuccessListener
import app.session.MultiServiceHolder

class MainActivity : AppCompatActivity() {

    /**
     * Holds the views found in onCreate by slot: one and five are the root, two the bottom
     * navigation, three the platform container, four the platform selector, six the fragment host
     * and seven the toolbar. It must be set before any other method here reads it.
     */
    lateinit var binding: MultiServiceHolder

    // Track whether to show help menu item
    private var showHelpItem: Boolean = true

    // Track current navigation item
    private var currentNavigationId: Int = R.id.navigation_home

    /**
     * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE at the end of onCreate and
     * unregistered in onDestroy.
     */
    private val downloadReceiver = DispatchReceiver(1, this)

    /**
     * Each itemId must match a bottom navigation menu id, and the tag is how the fragment is found
     * again after recreation. The factory runs only when no fragment with that tag exists. The
     * library tab uses the id navigation_fb and the tag "library".
     */
    private val navItems = listOf(
        NavItem(R.id.navigation_home, "home", R.string.home) { HomeFragment() },
        NavItem(R.id.navigation_fb, "library", R.string.library) { LibraryFragment() },
        NavItem(R.id.navigation_download, "download", R.string.download) { DownloadFragment() },
        NavItem(R.id.navigation_settings, "settings", R.string.settings) { SettingsFragment() }
    )

    /**
     * Android calls this only for configuration changes the activity handles itself, so the layout
     * pass and the fresh inset dispatch replace a recreation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (binding.one as ConstraintLayout).requestLayout()
        // Re-apply window insets to the root layout
        ViewCompat.requestApplyInsets(binding.five as ConstraintLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))

        // The view is inflated without a parent, so it is attached only by setContentView below.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)

        // Builds the error for a view missing from the layout
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup throws a NullPointerException naming the missing resource. The three radio
        // buttons are looked up only to prove they exist, and their results are discarded.
        val bottomNav = ViewBindings.findChildViewById<BottomNavigationView>(view, R.id.bottom_nav)
            ?: throw missingView(R.id.bottom_nav)
        val platformContainer =
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.library_platform_container)
                ?: throw missingView(R.id.library_platform_container)
        val platformSelector = ViewBindings.findChildViewById<RadioGroup>(view, R.id.library_platform_selector)
            ?: throw missingView(R.id.library_platform_selector)
        val root = view as ConstraintLayout
        val navHost = ViewBindings.findChildViewById<FrameLayout>(view, R.id.nav_host_fragment)
            ?: throw missingView(R.id.nav_host_fragment)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.platform_facebook)
            ?: throw missingView(R.id.platform_facebook)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.platform_instagram)
            ?: throw missingView(R.id.platform_instagram)
        ViewBindings.findChildViewById<RadioButton>(view, R.id.platform_x)
            ?: throw missingView(R.id.platform_x)
        val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar)
            ?: throw missingView(R.id.toolbar)

        // The root layout is passed both first and fifth, so binding.one and binding.five are
        // the same view.
        binding = MultiServiceHolder(root, bottomNav, platformContainer, platformSelector, root, navHost, toolbar, 5)
        setContentView(root)

        // Request a consent information update and run the startup task once
        val startupTask = MainStartupTask(this, 0)
        // requestConsentInfoUpdate answers asynchronously through the two listeners, which share
        // startGuard with the direct check below.
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        val requestParameters = ConsentRequestParameters.Builder().build()
        val startGuard = ConsentGate(startupTask)
        val successListener = ConsentSuccessListener(this, consentInformation, startGuard)
        val failureListener = ConsentUpdateTask(consentInformation, startGuard)
        consentInformation.requestConsentInfoUpdate(this, requestParameters, successListener, failureListener)
        // canRequestAds reflects consent already stored on the device, so on a later launch the
        // startup task can run without waiting for the update. compareAndSet flips started only
        // from false to true, so this call runs the task only if nothing has set the flag yet.
        if (consentInformation.canRequestAds() && startGuard.started.compareAndSet(false, true)) {
            startupTask.invoke()
        }

        // This must come before selectNavigationItem, which reads supportActionBar to set the
        // title.
        setSupportActionBar(binding.seven as MaterialToolbar)

        ViewCompat.setOnApplyWindowInsetsListener(
            binding.five as ConstraintLayout,
            ToolbarInsetsListener(this)
        )

        // Determine initial navigation item
        currentNavigationId = savedInstanceState?.getInt("current_navigation_id")
            ?: R.id.navigation_home

        // After recreation, FragmentManager has already restored the tagged fragments, so only the
        // missing ones are created here. Restored fragments keep their old state until
        // selectNavigationItem runs below.
        val transaction = supportFragmentManager.beginTransaction()
        // Remove the old "fb" fragment
        supportFragmentManager.findFragmentByTag("fb")?.let { transaction.remove(it) }

        // Check for each of our fragments and add them to the FragmentManager if needed.
        navItems.forEach { navItem ->
            if (supportFragmentManager.findFragmentByTag(navItem.tag) == null) {
                val fragment = navItem.createFragment()
                transaction.add(R.id.nav_host_fragment, fragment, navItem.tag)
                // Hide all fragments that are not the selected one.
                if (navItem.itemId != currentNavigationId) {
                    transaction.hide(fragment)
                    // Capping at STARTED keeps hidden tabs from being resumed, so only the
                    // selected tab reaches RESUMED.
                    transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                }
            }
        }
        // Committed at once: the library fragment is looked up right below.
        transaction.commitNow()

        // Bottom navigation listener
        (binding.two as BottomNavigationView).setOnItemSelectedListener(MainNavigationListener(this))

        // Library platform selector
        val libraryFragment = supportFragmentManager.findFragmentByTag("library") as LibraryFragment
        // The when covers every SocialPlatform value, so it needs no else branch. The check
        // happens before the listener is attached, so setting the initial state is not reported to
        // the library fragment.
        val initialPlatformViewId = when (libraryFragment.selectedPlatform) {
            SocialPlatform.FACEBOOK -> R.id.platform_facebook
            SocialPlatform.INSTAGRAM -> R.id.platform_instagram
            SocialPlatform.X -> R.id.platform_x
        }
        (binding.four as RadioGroup).check(initialPlatformViewId)

        (binding.four as RadioGroup).setOnCheckedChangeListener(
            PlatformSelectionListener(libraryFragment)
        )

        // Set initial navigation item and update fragment visibility
        (binding.two as BottomNavigationView).selectedItemId = currentNavigationId
        // This is called directly, so fragment visibility and the toolbar are set even if the
        // bottom navigation listener does not react to the assignment above.
        selectNavigationItem(currentNavigationId)

        // Handle shared intent only on fresh start (not on configuration change / restore)
        if (savedInstanceState == null) {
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
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when onCreate failed on a missing view. runCatching swallows
        // that.
        runCatching { unregisterReceiver(downloadReceiver) }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent see this one and not the launch
        // intent.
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
        // Read back in onCreate to reopen the same tab after recreation.
        outState.putInt("current_navigation_id", currentNavigationId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Accepts only ACTION_SEND with type text/plain. The text is passed on as it is, without
     * checking that it is a link. With no EXTRA_TEXT it returns before switching tabs, and any
     * other intent is ignored.
     */
    fun handleSharedIntent(intent: Intent?) {
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            val sharedUrl = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString() ?: return
            // Switch to the Home tab
            (binding.two as BottomNavigationView).selectedItemId = R.id.navigation_home
            // Deliver the text as the "shared_link" fragment result, or keep it until a listener is started.
            val result = Bundle()
            result.putString("text", sharedUrl)
            // FragmentManager holds a result until a listener for "shared_link" is at least
            // STARTED. A newer result for the same key replaces one that has not been delivered.
            supportFragmentManager.setFragmentResult("shared_link", result)
        }
    }

    /**
     * An id that is not in navItems returns at once and changes nothing. For example,
     * navigation_download shows the download fragment at RESUMED and hides the other three at
     * STARTED. It also sets showHelpItem to false, keeps the platform strip GONE and sets the
     * title to R.string.download.
     */
    fun selectNavigationItem(itemId: Int) {
        val selectedItem = navItems.find { it.itemId == itemId } ?: return

        val transaction = supportFragmentManager.beginTransaction()
        navItems.forEach { navItem ->
            val fragment = supportFragmentManager.findFragmentByTag(navItem.tag) ?: return@forEach
            if (navItem.itemId == itemId) {
                transaction.show(fragment)
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                transaction.hide(fragment)
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
        // commit is asynchronous, so the fragment changes apply on a later main-thread pass, while
        // the toolbar and strip updates below take effect at once.
        transaction.commit()

        // Update current tracked navigation id
        currentNavigationId = itemId

        // Update help item visibility - only show for Home fragment
        showHelpItem = (itemId == R.id.navigation_home)
        // Only the library tab shows the platform selector and hides the toolbar title text.
        val isLibrary = (itemId == R.id.navigation_fb)

        // Show/Hide library platform container
        (binding.three as ConstraintLayout).visibility = if (isLibrary) View.VISIBLE else View.GONE
        // Action bar state depends on whether the library is shown
        supportActionBar?.setDisplayShowTitleEnabled(!isLibrary)
        // Update toolbar title for the current fragment
        supportActionBar?.setTitle(selectedItem.titleResId)
        // Invalidate options menu to show/hide help item
        invalidateOptionsMenu()
    }

    companion object {
        private const val DEFAULT_NAV_FLAG = 0
    }
}
