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
import androidx.activity.p_2
import androidx.lifecycle.n0_2
import app.selbevex.fb.App
import app.selbevex.fb.R
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.login.SocialLoginActivity
import app.selbevex.fb.utils.AdLoadState
import app.selbevex.fb.utils.AdmobUtils
import app.selbevex.fb.utils.AppConfig
import app.selbevex.fb.utils.LoadingDialog
import app.selbevex.fb.utils.NativeAdLoadTask
import app.selbevex.fb.utils.PostResultRunnable
import com.google.android.gms.internal.measurement.l7_2
import com.google.firebase.analytics.FirebaseAnalytics
import common.AppUtils
import e1.h0_2
import e1.k0_2
import e1.u_2
import java.io.IOException
import kotlinx.coroutines.c0_2
import kotlinx.coroutines.e1_2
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

/**
 * Accepts a post link, resolves it in a coroutine and reacts to the result, and shows a cached or
 * freshly loaded native ad.
 */
class HomeFragment : u_2() {

    lateinit var etLink: EditText
    var nativeAdView: com.google.android.ads.nativetemplates.TemplateView? = null
    var howToUseView: View? = null
    var announcementCard: View? = null
    var retryCount = 0

    var requestCounter = 0L
    var nativeAdJob: e1_2? = null
    var currentLink = ""

    val loginLauncher = L(
        e.a_2(1),
        HomeResultCallback(this, 1)
    )

    val socialLoginLauncher = L(
        e.a_2(1),
        HomeResultCallback(this, 2)
    )

    override fun z(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun I(view: View, savedInstanceState: Bundle?) {
        etLink = view.findViewById(R.id.et_link)

        // register the "shared_link" fragment result listener bound to the view lifecycle
        val fragmentManager = k()
        val lifecycleOwner = o()
        val listener = HomeResultCallback(this, 0)
        lifecycleOwner.f()
        val lifecycle = lifecycleOwner.B
        if (lifecycle.d != androidx.lifecycle.n_2.DESTROYED) {
            val observer = e1.e0_2(fragmentManager, listener, lifecycle)
            val previous = fragmentManager.l.put("shared_link", h0_2(lifecycle, listener, observer)) as h0_2?
            if (previous != null) {
                previous.a.f(previous.c)
            }
            if (k0_2.G(2)) {
                Log.v(
                    "FragmentManager",
                    "Setting FragmentResultListener with key shared_link lifecycleOwner $lifecycle and listener $listener"
                )
            }
            lifecycle.a(observer)
        }

        val ivPaste = view.findViewById<ImageButton>(R.id.iv_paste)
        val btnFind = view.findViewById<Button>(R.id.btn_find)
        nativeAdView = view.findViewById(R.id.native_ad_home)
        howToUseView = view.findViewById(R.id.ll_how_to_use)
        announcementCard = view.findViewById(R.id.card_multi_platform_announcement)

        val card = announcementCard
        if (card != null) {
            // Once dismissed, the announcement card stays hidden on later views through this
            // preference flag.
            val prefs = O().getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
            val isDismissed = prefs.getBoolean("dismissed_multi_platform_announcement_v1", false)
            card.visibility = if (isDismissed) View.GONE else View.VISIBLE
        }

        val dismissBtn = view.findViewById<ImageButton>(R.id.btn_dismiss_multi_platform)
        dismissBtn.setOnClickListener {
            announcementCard?.visibility = View.GONE
            O().getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("dismissed_multi_platform_announcement_v1", true)
                .apply()
        }

        ivPaste.setOnClickListener {
            val clipboard = O().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            // An empty clipboard leaves the field unchanged; only the first clip item is used.
            if (clip == null || clip.itemCount == 0) return@setOnClickListener
            etLink.setText(clip.getItemAt(0).text.toString())
        }

        btnFind.setOnClickListener {
            submitLink()
        }
    }

    fun submitLink() {
        // Blank input shows the paste prompt. A link that no Platform recognises shows the
        // invalid-URL message and starts no request.
        val link = etLink.text.toString().trim()
        if (link.isNotEmpty()) {
            if (Platform.fromUrl(link) != null) {
                getPost(link)
            } else {
                Toast.makeText(O(), R.string.invalid_url_msg, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(O(), R.string.msg_please_paste_link, Toast.LENGTH_SHORT).show()
        }
    }

    fun getPost(link: String) {
        // Stored before the request starts, because handleResult reads currentLink to pick the
        // platform, the retry target and the login intent extras.
        currentLink = link

        LoadingDialog.show(O())

        // Each request gets a new id. A() also bumps requestCounter, so an id taken here stops
        // matching once the view is torn down.
        val requestId = ++requestCounter

        O().applicationContext
        val scope = n0_2.e(o())
        kotlinx.coroutines.u_2.i(
            scope,
            c0_2.a,
            FetchPostTask(link, this, requestId, scope, null),
            2
        )
    }

    fun loadNativeAd() {
        val view = nativeAdView ?: return

        // Cancels any pending retry so only one retry job is alive at a time.
        nativeAdJob?.d(null)

        nativeAdJob = null

        val adUnitId = m(R.string.admob_native_home_id)

        val onAdFailed = NativeAdCallback(this, view, 0)
        val onAdLoaded = NativeAdCallback(this, view, 1)
        // Cache, failure times and generations are read and changed under the AdmobUtils lock.
        // Nothing loads while ads are disabled or AdmobUtils is not initialised.
        synchronized(AdmobUtils) {
            if (!AppConfig.flags.adsEnabled || !AdmobUtils.initialized) {
                return
            }
            // remaining wait of the 5 minute back-off after the last failed load
            val lastFailure = AdmobUtils.lastFailureTimes[adUnitId]
            var remaining: Long
            if (lastFailure != null) {
                // Example: a failure 120000 ms ago leaves 300000 - 120000 = 180000 ms. Negative
                // values clamp to 0.
                remaining = 300000L - (SystemClock.elapsedRealtime() - lastFailure)
                if (remaining < 0L) {
                    remaining = 0L
                }
            } else {
                remaining = 0L
            }
            if (remaining <= 0L) {
                val cache = AdmobUtils.nativeAdCache
                val cached = cache[adUnitId]
                // a cached ad is reused for up to one hour
                if (cached != null && System.currentTimeMillis() - cached.loadedAt <= 3600000L) {
                    val state = cached.state
                    if (state != AdLoadState.ERROR) {
                        cached.onLoaded = onAdLoaded
                        cached.onFailed = onAdFailed
                        if (state == AdLoadState.FINISHED) {
                            cached.notifyLoaded()
                        }
                        return
                    }
                }
                // An expired or errored entry is destroyed before a new load. The load gets a
                // fresh generation number.
                val stale = cache.remove(adUnitId)
                stale?.destroy()
                val generation = AdmobUtils.generations.next(adUnitId)
                val context = App.context
                kotlinx.coroutines.u_2.i(
                    kotlinx.coroutines.u_2.a(ed.d_2.A), null,
                    NativeAdLoadTask(context, adUnitId, onAdLoaded, onAdFailed, generation, null), 3
                )
                return
            }
            // During back-off, the remaining wait in ms goes to onAdFailed, which uses it as the
            // retry delay.
            onAdFailed(remaining)
        }
    }

    override fun E() {
        a0 = true
        // Each resume starts with a fresh retry budget.
        retryCount = 0
        loadNativeAd()
    }

    override fun D() {
        // Drops any pending ad retry.
        nativeAdJob?.d(null)
        nativeAdJob = null
        a0 = true
    }

    override fun A() {
        // Bumping the counter makes the id of any in-flight fetch stale.
        requestCounter += 1L
        nativeAdJob?.d(null)
        nativeAdJob = null

        val adUnitId = m(R.string.admob_native_home_id)
        synchronized(AdmobUtils) {
            Log.d("AdmobUtils", "Destroying native ad: $adUnitId")
            val generations = AdmobUtils.generations
            // Advancing the generation and destroying the cached ad ensure a load still running
            // for this unit no longer matches.
            synchronized(generations) {
                generations.next(adUnitId)
            }
            val cached = AdmobUtils.nativeAdCache.remove(adUnitId)
            cached?.destroy()
        }

        a0 = true

        // A dismissal error is only logged. The shared dialog reference is cleared either way.
        try {
            val dialog = LoadingDialog.dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            LoadingDialog.dialog = null
        }
        // Clearing these makes NativeAdCallback's identity check fail for callbacks that arrive
        // after teardown.
        nativeAdView = null
        howToUseView = null
        announcementCard = null
    }

    /**
     * If logged in, offers Retry. If not logged in, offers Login, except Facebook, which gets only
     * OK.
     */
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
        val builder = b2.i(O())
        val params = builder.A as g.b_2
        params.d = params.a.getText(R.string.fetch_failed_title)
        if (AppUtils.isLoggedIn(O(), platform)) {
            params.f = n(arrayOf(name), R.string.fetch_failed_logged_in_hint)
            builder.n(R.string.cancel)
            builder.o(R.string.retry, RetryListener(0, this))
        } else {
            params.f = n(arrayOf(name), R.string.fetch_failed_login_hint)
            if (platform != Platform.FACEBOOK) {
                builder.n(R.string.cancel)
                builder.o(R.string.login, DialogClickListener(platform, this, 0))
            } else {
                builder.o(android.R.string.ok, null)
            }
        }
        builder.p()
    }

    companion object {
        @JvmStatic
        fun handleResult(fragment: HomeFragment, result: ResolveResult) {
            // Analytics runs only while an application context is reachable. runCatching swallows
            // any Crashlytics or Analytics failure, so the result is still handled.
            val applicationContext = fragment.i()?.applicationContext
            if (applicationContext != null) {
                // The lowercased platform name, or "unknown" for an unrecognised link.
                val p = Platform.fromUrl(fragment.currentLink)?.name
                    ?.lowercase() ?: "unknown"
                runCatching {
                    val firebaseApp = sa.g_2.b()
                    firebaseApp.a()
                    val crashlytics = firebaseApp.d.a(za.b_2::class.java) as za.b_2?
                        ?: throw NullPointerException("FirebaseCrashlytics component is not present.")
                    val core = crashlytics.a
                    core.o.a.a(p_2(core, 9, p))
                    val fa = FirebaseAnalytics.getInstance(applicationContext)
                    val bundle = Bundle().apply {
                        putString("platform", p)
                        when (result) {
                            is ResolveSuccess -> {
                                putString("status", "success")
                                putInt("media_count", result.post.media.size)
                            }
                            is ResolveAuthRequired -> putString("status", "auth_required")
                            is ResolveFailure -> {
                                putString("status", "failure")
                                putString("error_type", result.error?.javaClass?.simpleName ?: "unknown")
                            }
                        }
                    }
                    val measurement = fa.a
                    measurement.a(l7_2(measurement, null, "post_resolve_result", bundle, false))
                }
            }

            when (result) {
                is ResolveSuccess -> {
                    val link = fragment.currentLink
                    val activity = fragment.g()
                    if (activity != null) {
                        // The success UI runs on the main thread, with getPost passed along so the
                        // post can be fetched again.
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
                    try {
                        val dialog = LoadingDialog.dialog
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        LoadingDialog.dialog = null
                    }
                    if (fragment.r()) {
                        val platform = result.platform
                        val authUrl = result.authUrl
                        // An auth URL plus an existing login opens the platform's login screen
                        // with that URL and the current link: LoginActivity for Facebook,
                        // SocialLoginActivity for Instagram and X.
                        if (authUrl != null && AppUtils.isLoggedIn(fragment.O(), platform)) {
                            when (platform) {
                                Platform.FACEBOOK -> fragment.loginLauncher.a(
                                    LoginActivity.createIntent(fragment.O(), authUrl, fragment.currentLink)
                                )
                                Platform.INSTAGRAM, Platform.X -> fragment.socialLoginLauncher.a(
                                    SocialLoginActivity.createIntent(fragment.O(), platform, authUrl, fragment.currentLink)
                                )
                                else -> fragment.showFetchFailedDialog(platform)
                            }
                        } else if (AppUtils.isLoggedIn(fragment.O(), platform)) {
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
                            val builder = b2.i(fragment.O())
                            val params = builder.A as g.b_2
                            params.d = fragment.n(arrayOf(name), R.string.social_login_required_title)
                            params.f = fragment.n(arrayOf(name), R.string.social_login_required_message)
                            builder.n(R.string.cancel)
                            builder.o(R.string.login, DialogClickListener(platform, fragment, 1))
                            builder.p()
                        } else {
                            fragment.showFetchFailedDialog(platform)
                        }
                    }
                }

                is ResolveFailure -> {
                    try {
                        val dialog = LoadingDialog.dialog
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        LoadingDialog.dialog = null
                    }
                    val platform = Platform.fromUrl(fragment.currentLink)
                    // Recognised non-Facebook links get the dialog. Facebook or unrecognised links
                    // get a toast picked by error type; the Pinterest IOException check runs
                    // first.
                    if (fragment.r() && platform != null && platform != Platform.FACEBOOK) {
                        fragment.showFetchFailedDialog(platform)
                    } else if (fragment.r()) {
                        val toastRes = when {
                            Platform.fromUrl(fragment.currentLink) == Platform.PINTEREST && result.error is IOException -> R.string.pinterest_network_failed
                            result.error is AccessRestrictedException -> R.string.pinterest_access_restricted
                            result.error is UnavailableException -> R.string.pinterest_unavailable
                            result.error is MediaNotFoundException -> R.string.pinterest_media_not_found
                            result.error is PostNotFoundException -> R.string.threads_post_not_found
                            result.error is MediaIncompleteException -> R.string.threads_media_incomplete
                            else -> R.string.public_media_fetch_failed
                        }
                        Toast.makeText(fragment.O(), toastRes, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
