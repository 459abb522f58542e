/*
 * Lets the user paste or type a post link, checks that it belongs to a supported social platform,
 * and resolves it on a background coroutine; the companion's handleResult turns the outcome into a
 * post dialog, a login screen, a fetch-failed dialog or a toast. requestCounter is handed to each
 * resolve and is bumped when the view is destroyed, so ids taken earlier stop matching. A native
 * ad for the home card is loaded through InterstitialAdManager's shared cache, failure times and
 * generation counters, all read under that manager's lock. NativeAdCallback reports ad failures
 * and successes back into this fragment's fields. Login results and shared links come back through
 * two activity-result launchers and a fragment result listener, all handled by HomeResultCallback.
 */
package app.selbevex.fb.activities.home

import actions.PostDialogCallback
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.selbevex.fb.App
import app.selbevex.fb.R
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.login.SocialLoginActivity
import app.selbevex.fb.utils.AdConfigLoader
import app.selbevex.fb.utils.InterstitialAdManager
import app.selbevex.fb.utils.LoadState
import app.selbevex.fb.utils.NativeAdLoadTask
import app.selbevex.fb.utils.ReviewAndAdGate
import app.selbevex.fb.utils.PostResultRunnable
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gb.CookieUtils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.core.MultiTypeHandler
import platforms.Platform
import resolver.AccessRestrictedException
import resolver.MediaNotFoundException
import resolver.ResolveAuthRequired
import resolver.ResolveFailure
import resolver.ResolveResult
import resolver.ResolveSuccess
import resolver.UnavailableException
import threads.MediaIncompleteException
import threads.PostNotFoundException

class HomeFragment : Fragment() {

    lateinit var etLink: EditText
    /**
     * These views are set in onViewCreated and nulled in onDestroyView, so NativeAdCallback's
     * comparison with nativeAdView fails for callbacks that outlive the view.
     */
    var nativeAdView: com.google.android.ads.nativetemplates.TemplateView? = null
    var howToUseView: View? = null
    var announcementCard: View? = null
    /**
     * Reset to 0 in onResume; NativeAdCallback starts a retry only while this is below 2.
     */
    var retryCount = 0

    var requestCounter = 0L
    /**
     * Holds the pending ad retry coroutine; it is cancelled on pause, on a new load, on view
     * teardown, and once an ad is shown.
     */
    var nativeAdJob: Job? = null
    /**
     * Read by handleResult to find the platform for analytics and failure messages and to pass the
     * link on to login screens.
     */
    var currentLink = ""

    /**
     * Launchers are created as property initialisers because registerForActivityResult must run
     * before the fragment is created; the codes 1 and 2 tell HomeResultCallback which login screen
     * returned.
     */
    val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        HomeResultCallback(this, 1)
    )

    val socialLoginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        HomeResultCallback(this, 2)
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etLink = view.findViewById(R.id.et_link)

        // register the "shared_link" fragment result listener bound to the view lifecycle
        parentFragmentManager.setFragmentResultListener("shared_link", viewLifecycleOwner, HomeResultCallback(this, 0))

        val ivPaste = view.findViewById<ImageButton>(R.id.iv_paste)
        val btnFind = view.findViewById<Button>(R.id.btn_find)
        nativeAdView = view.findViewById(R.id.native_ad_home)
        howToUseView = view.findViewById(R.id.ll_how_to_use)
        announcementCard = view.findViewById(R.id.card_multi_platform_announcement)

        val card = announcementCard
        if (card != null) {
            // Once the dismiss button stores the flag, the announcement card stays hidden on every
            // later view creation.
            val prefs = requireContext().getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
            val isDismissed = prefs.getBoolean("dismissed_multi_platform_announcement_v1", false)
            card.visibility = if (isDismissed) View.GONE else View.VISIBLE
        }

        val dismissBtn = view.findViewById<ImageButton>(R.id.btn_dismiss_multi_platform)
        dismissBtn.setOnClickListener {
            announcementCard?.visibility = View.GONE
            requireContext().getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("dismissed_multi_platform_announcement_v1", true)
                .apply()
        }

        ivPaste.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            // An empty clipboard, or a first item without text, leaves the field unchanged; only
            // the first clip item is used.
            if (clip == null || clip.itemCount == 0) return@setOnClickListener
            etLink.setText(clip.getItemAt(0).text ?: return@setOnClickListener)
        }

        btnFind.setOnClickListener {
            submitLink()
        }
    }

    /**
     * The text is trimmed first, so a link pasted with spaces still resolves and a field of only
     * spaces counts as empty and gets the paste prompt.
     */
    fun submitLink() {
        val link = etLink.text.toString().trim()
        if (link.isNotEmpty()) {
            // A link that no platform matches gets a toast and starts no request or progress
            // dialog.
            if (MultiTypeHandler.resolveSocialPlatform(link) != null) {
                getPost(link)
            } else {
                Toast.makeText(requireContext(), R.string.invalid_url_msg, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(requireContext(), R.string.msg_please_paste_link, Toast.LENGTH_SHORT).show()
        }
    }

    fun getPost(link: String) {
        // Stored before the request starts because handleResult reads it after the resolve, not
        // the value passed here.
        currentLink = link

        // handleResult dismisses this dialog for auth-required and failure results, and
        // onDestroyView dismisses it if the view goes first.
        ReviewAndAdGate.showProgressDialog(requireContext())

        // Each request gets a new id. onDestroyView() also bumps requestCounter, so an id taken
        // here stops matching once the view is torn down.
        val requestId = ++requestCounter

        requireContext().applicationContext
        // The scope belongs to the view lifecycle, so the resolve coroutine is cancelled when the
        // view is destroyed.
        val scope = viewLifecycleOwner.lifecycleScope
        // Resolution runs off the main thread on Dispatchers.Default and gets the fragment, the
        // request id and the scope.
        scope.launch(Dispatchers.Default) { resolveLink(link, this@HomeFragment, requestId, scope) }
    }

    fun loadNativeAd() {
        val view = nativeAdView ?: return

        // Any retry scheduled by an earlier failure is cancelled before a new attempt.
        nativeAdJob?.cancel()

        nativeAdJob = null

        val adUnitId = getString(R.string.admob_native_home_id)

        // Both callbacks hold the current view; NativeAdCallback acts only if that view is still
        // nativeAdView when it is called.
        val onAdFailed = NativeAdCallback(this, view, 0)
        val onAdLoaded = NativeAdCallback(this, view, 1)
        // Cache, failure times and generations are read and changed under the ad manager's lock.
        // Nothing loads while ads are disabled or the ads SDK is not initialised.
        synchronized(InterstitialAdManager.INSTANCE) {
            if (!AdConfigLoader.cachedConfig.adsEnabled || !InterstitialAdManager.sdkInitialized) {
                return
            }
            // remaining wait of the 5 minute back-off after the last failed load
            val lastFailure = InterstitialAdManager.lastFailureTimes[adUnitId]
            var remaining: Long
            if (lastFailure != null) {
                // For example, a failure 120000 ms ago leaves 180000 ms to wait, and one 400000 ms
                // ago gives a negative value that is clamped to 0.
                remaining = 300000L - (SystemClock.elapsedRealtime() - lastFailure)
                if (remaining < 0L) {
                    remaining = 0L
                }
            } else {
                remaining = 0L
            }
            if (remaining <= 0L) {
                val cache = InterstitialAdManager.nativeAdCache
                val cached = cache[adUnitId]
                // a cached ad is reused for up to one hour
                if (cached != null && System.currentTimeMillis() - cached.loadedAt <= 3600000L) {
                    val state = cached.state
                    // A fresh entry that is not in error takes over this fragment's callbacks
                    // instead of starting a new load; only a finished one is announced at once.
                    if (state != LoadState.ERROR) {
                        cached.onLoaded = onAdLoaded
                        cached.onFailed = onAdFailed
                        if (state == LoadState.FINISHED) {
                            cached.notifyLoaded()
                        }
                        return
                    }
                }
                // An expired or failed entry is removed and destroyed before a new load is started
                // for the same unit.
                val stale = cache.remove(adUnitId)
                stale?.destroy()
                // The next generation number for this unit is passed to NativeAdLoadTask;
                // onDestroyView also advances it.
                val generation = InterstitialAdManager.generations.next(adUnitId)
                // Throws if App.appContext has not been set.
                val context = App.appContext!!
                // The load runs in a new IO scope that is not tied to this fragment, so leaving
                // the screen does not cancel it.
                CoroutineScope(Dispatchers.IO).launch(
                    block = NativeAdLoadTask(context, adUnitId, onAdLoaded, onAdFailed, generation)
                )
                return
            }
            // During the back-off no load starts; the remaining milliseconds go to the failure
            // callback as its retry delay.
            onAdFailed(remaining)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen starts with a fresh retry allowance before the ad is
        // requested.
        retryCount = 0
        loadNativeAd()
    }

    override fun onPause() {
        nativeAdJob?.cancel()
        nativeAdJob = null
        super.onPause()
    }

    override fun onDestroyView() {
        // Bumping the counter makes every request id already handed out by getPost stale.
        requestCounter += 1L
        nativeAdJob?.cancel()
        nativeAdJob = null

        val adUnitId = getString(R.string.admob_native_home_id)
        // The generation is advanced and the cached ad destroyed under both locks, so a later view
        // starts a new load instead of reusing this ad.
        synchronized(InterstitialAdManager.INSTANCE) {
            Log.d("AdmobUtils", "Destroying native ad: $adUnitId")
            val generations = InterstitialAdManager.generations
            synchronized(generations) {
                generations.next(adUnitId)
            }
            val cached = InterstitialAdManager.nativeAdCache.remove(adUnitId)
            cached?.destroy()
        }

        super.onDestroyView()

        // Dismissal may throw if the dialog's window is gone; the shared field is cleared in
        // finally either way so no stale dialog is kept.
        try {
            val dialog = ReviewAndAdGate.progressDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ReviewAndAdGate.progressDialog = null
        }
        nativeAdView = null
        howToUseView = null
        announcementCard = null
    }

    fun showFetchFailedDialog(platform: Platform) {
        val name = when (platform) {
            Platform.FACEBOOK -> "Facebook"
            Platform.INSTAGRAM -> "Instagram"
            Platform.TIKTOK -> "TikTok"
            Platform.PINTEREST -> "Pinterest"
            Platform.X -> "X"
            Platform.REDDIT -> "Reddit"
            Platform.THREADS -> "Threads"
        }
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.fetch_failed_title)
        // With a saved session the dialog offers a retry through HomeDialogClickListener; without
        // one, platforms other than Facebook get a login button and Facebook gets only OK.
        if (CookieUtils.hasSavedSession(requireContext(), platform)) {
            builder.setMessage(getString(R.string.fetch_failed_logged_in_hint, name))
            builder.setNegativeButton(R.string.cancel, null)
            builder.setPositiveButton(R.string.retry, HomeDialogClickListener(0, this))
        } else {
            builder.setMessage(getString(R.string.fetch_failed_login_hint, name))
            if (platform != Platform.FACEBOOK) {
                builder.setNegativeButton(R.string.cancel, null)
                builder.setPositiveButton(R.string.login, DialogClickListener(platform, this, 0))
            } else {
                builder.setPositiveButton(android.R.string.ok, null)
            }
        }
        builder.show()
    }

    companion object {
        @JvmStatic
        fun handleResult(fragment: HomeFragment, result: ResolveResult) {
            // Analytics are sent only while the fragment is attached to a context; the platform
            // name is the lowercased enum name of currentLink's platform, such as "instagram", or
            // "unknown".
            val applicationContext = fragment.context?.applicationContext
            if (applicationContext != null) {
                val platformName = MultiTypeHandler.resolveSocialPlatform(fragment.currentLink)?.name
                    ?.lowercase() ?: "unknown"
                // runCatching keeps an analytics or Crashlytics error from stopping the result
                // handling below.
                runCatching {
                    FirebaseCrashlytics.getInstance().setCustomKey("last_resolve_platform", platformName)
                    val analytics = FirebaseAnalytics.getInstance(applicationContext)
                    val bundle = Bundle().apply {
                        putString("platform", platformName)
                        when (result) {
                            is ResolveSuccess -> {
                                putString("status", "success")
                                putInt("media_count", result.post.mediaModels.size)
                            }
                            is ResolveAuthRequired -> putString("status", "auth_required")
                            is ResolveFailure -> {
                                putString("status", "failure")
                                // The error is logged by its class's simple name, or "unknown"
                                // when the failure carries no error.
                                putString("error_type", result.error?.javaClass?.simpleName ?: "unknown")
                            }
                        }
                    }
                    analytics.logEvent("post_resolve_result", bundle)
                }
            }

            when (result) {
                is ResolveSuccess -> {
                    val link = fragment.currentLink
                    val activity = fragment.activity
                    if (activity != null) {
                        // The post result is handed to the UI thread together with getPost as a
                        // callable; nothing happens once the fragment has no activity.
                        activity.runOnUiThread(
                            PostResultRunnable(
                                fragment, activity, result.post, link,
                                fragment::getPost,
                                PostDialogCallback(1), 0
                            )
                        )
                    }
                }

                is ResolveAuthRequired -> {
                    // The progress dialog shown by getPost is closed before any login screen or
                    // dialog appears.
                    try {
                        val dialog = ReviewAndAdGate.progressDialog
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        ReviewAndAdGate.progressDialog = null
                    }
                    // No UI is shown once the fragment is detached.
                    if (fragment.isAdded) {
                        val platform = result.platform
                        val authUrl = result.authUrl
                        // With an auth URL and a saved session, Facebook goes to LoginActivity and
                        // Instagram or X to SocialLoginActivity, each given the URL and the
                        // current link; other platforms get the fetch-failed dialog.
                        if (authUrl != null && CookieUtils.hasSavedSession(fragment.requireContext(), platform)) {
                            when (platform) {
                                Platform.FACEBOOK -> fragment.loginLauncher.launch(
                                    LoginActivity.createIntent(fragment.requireContext(), authUrl, fragment.currentLink)
                                )
                                Platform.INSTAGRAM, Platform.X -> fragment.socialLoginLauncher.launch(
                                    SocialLoginActivity.createIntent(fragment.requireContext(), platform, authUrl, fragment.currentLink)
                                )
                                else -> fragment.showFetchFailedDialog(platform)
                            }
                        } else if (CookieUtils.hasSavedSession(fragment.requireContext(), platform)) {
                            fragment.showFetchFailedDialog(platform)
                        } else if (listOf(Platform.FACEBOOK, Platform.INSTAGRAM, Platform.X).contains(platform)) {
                            val name = when (platform) {
                                Platform.FACEBOOK -> "Facebook"
                                Platform.INSTAGRAM -> "Instagram"
                                Platform.TIKTOK -> "TikTok"
                                Platform.PINTEREST -> "Pinterest"
                                Platform.X -> "X"
                                Platform.REDDIT -> "Reddit"
                                Platform.THREADS -> "Threads"
                            }
                            val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                            builder.setTitle(fragment.getString(R.string.social_login_required_title, name))
                            builder.setMessage(fragment.getString(R.string.social_login_required_message, name))
                            builder.setNegativeButton(R.string.cancel, null)
                            builder.setPositiveButton(R.string.login, DialogClickListener(platform, fragment, 1))
                            builder.show()
                        } else {
                            fragment.showFetchFailedDialog(platform)
                        }
                    }
                }

                is ResolveFailure -> {
                    try {
                        val dialog = ReviewAndAdGate.progressDialog
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        ReviewAndAdGate.progressDialog = null
                    }
                    // The platform is found again from currentLink: an attached fragment with a
                    // known platform other than Facebook gets the dialog, while Facebook or an
                    // unmatched link gets a toast.
                    val platform = MultiTypeHandler.resolveSocialPlatform(fragment.currentLink)
                    if (fragment.isAdded && platform != null && platform != Platform.FACEBOOK) {
                        fragment.showFetchFailedDialog(platform)
                    } else if (fragment.isAdded) {
                        // The first matching branch wins; for example, a Facebook link failing
                        // with an IOException matches none of the specific branches and gets the
                        // generic fetch-failed message.
                        val toastRes = when {
                            MultiTypeHandler.resolveSocialPlatform(fragment.currentLink) == Platform.PINTEREST && result.error is IOException -> R.string.pinterest_network_failed
                            result.error is AccessRestrictedException -> R.string.pinterest_access_restricted
                            result.error is UnavailableException -> R.string.pinterest_unavailable
                            result.error is MediaNotFoundException -> R.string.pinterest_media_not_found
                            result.error is PostNotFoundException -> R.string.threads_post_not_found
                            result.error is MediaIncompleteException -> R.string.threads_media_incomplete
                            else -> R.string.public_media_fetch_failed
                        }
                        Toast.makeText(fragment.requireContext(), toastRes, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
