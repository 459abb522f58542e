package app.selbevex.fb.activities.library

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import app.selbevex.fb.R
import app.selbevex.fb.activities.help.HelpActivity
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.utils.AdConfigLoader
import app.selbevex.fb.utils.DownloadUtils
import app.selbevex.fb.utils.InterstitialAdManager
import app.selbevex.fb.utils.InterstitialCallback
import app.selbevex.fb.utils.ReviewAndAdGate
import com.google.android.material.bottomnavigation.BottomNavigationView
import mediaselector.MediaDownloadTask
import mediaselector.MediaSelectorDialog
import app.download.model.MediaModel
import java.util.ArrayList

/**
 * One listener serves many views. The kind value selects both the action and the expected target
 * type, and a mismatch throws ClassCastException.
 */
class ClickDispatcher(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val s = target as FacebookSavedFragment
                when {
                    // A pending login takes precedence over reloading the page.
                    s.webLoader.hasPendingLogin() -> s.webLoader.launchLogin()
                    else -> s.loadSavedPage(false)
                }
            }
            1 -> {
                val e = target as BrowserFragment
                when {
                    e.loadController.hasPendingLogin() -> e.loadController.launchLogin()
                    else -> e.startSession(false)
                }
            }
            2 -> {
                val k = target as InstagramStoriesFragment
                when {
                    k.observer.hasPendingLogin() -> k.observer.launchLogin()
                    else -> k.loadStoriesPage(false)
                }
            }
            3 -> {
                // Switches to the home tab, and does nothing unless hosted by MainActivity.
                val h = (target as LibraryPlaceholderFragment).activity
                val activity = h as? MainActivity
                activity?.let {
                    val c = it.binding
                    (c.two as BottomNavigationView).setSelectedItemId(
                        R.id.navigation_home,
                    )
                }
            }
            4 -> {
                val z = target as LoginActivity
                z.finish()
            }
            5 -> {
                val z = target as HelpActivity
                z.finish()
            }
            6 -> {
                (target as com.google.android.material.datepicker.o_2).W()
                throw NullPointerException()
            }
            7 -> {
                val z = target as MediaSelectorDialog
                val post = z.postModel
                val selected = ArrayList<MediaModel>()
                for (o in post.mediaModels) {
                    if (o.isSelected) {
                        selected.add(o)
                    }
                }
                // Each selected item gives at most one trimmed URL, video preferred over image.
                // Items with neither URL valid are skipped.
                val list1 = ArrayList<Pair<MediaModel, String>>()
                for (b in selected) {
                    val candidates = listOf<String?>(b.videoUrl, b.imageUrl)
                    val s = candidates.firstOrNull { DownloadUtils.isValidMediaUrl(it) }
                    val f = s?.let { u ->
                        Pair(b, u.trim())
                    }
                    f?.let { list1.add(it) }
                }
                // For example, if every selected item has only invalid URLs, this toast shows and
                // the dialog stays open.
                if (list1.isEmpty()) {
                    Toast.makeText(
                        z.requireContext(),
                        R.string.msg_select_at_least_one,
                        0,
                    ).show()
                } else {
                    // The activity and application context are taken before the dialog is
                    // dismissed.
                    // MediaDownloadTask and InterstitialCallback need the hosting AppCompatActivity.
                    val h = z.requireActivity() as AppCompatActivity
                    val applicationContext: Context = h.getApplicationContext()
                    z.dismiss()
                    val c1 = MediaDownloadTask(h, applicationContext, list1)
                    // Count this download action and decide whether an interstitial is due
                    val showAd = synchronized(ReviewAndAdGate) {
                        val count = h.getSharedPreferences("fb_saver_prefs", 0)
                            .getInt("successful_download_action_count", 0) + 1
                        h.getSharedPreferences("fb_saver_prefs", 0).edit()
                            .putInt("successful_download_action_count", count).apply()
                        ReviewAndAdGate.interstitialResetCount++
                        val config = AdConfigLoader.cachedConfig
                        if (config.adsEnabled && config.interstitial.enabled && !ReviewAndAdGate.adShowing) {
                            // While the config is not loaded, the ad is requested without cooldown
                            // or count limits.
                            if (!AdConfigLoader.initialized) {
                                true
                            } else {
                                val interstitial = config.interstitial
                                // A lastAdShownMs of 0 means no ad has been shown yet. A cooldown
                                // of 60 seconds needs 60000 ms of elapsed realtime since the last
                                // ad.
                                val cooledDown = ReviewAndAdGate.lastAdShownMs == 0L ||
                                    SystemClock.elapsedRealtime() - ReviewAndAdGate.lastAdShownMs >=
                                    interstitial.cooldownSeconds * 1000L
                                cooledDown && interstitial.enabled &&
                                    count > interstitial.firstDownloadsFree &&
                                    ReviewAndAdGate.interstitialResetCount >= interstitial.showEveryDownloads &&
                                    ReviewAndAdGate.adShownCount < config.fullScreenSessionLimit
                            }
                        } else {
                            false
                        }
                    }
                    // Every branch that does not show the ad starts the download right away. When
                    // the ad shows, the task goes to InterstitialCallback.
                    var shown = false
                    if (!showAd) {
                        InterstitialAdManager.loadInterstitial(h)
                        c1.invoke()
                    } else if (!InterstitialAdManager.showing) {
                        val inProgress = synchronized(ReviewAndAdGate) {
                            ReviewAndAdGate.adShowing
                        }
                        if (!inProgress) {
                            val ad = InterstitialAdManager.interstitialAd
                            if (ad != null) {
                                if (!h.isFinishing && !h.isDestroyed) {
                                    // Claim the ad slot so only one interstitial is shown at a time
                                    val acquired = synchronized(ReviewAndAdGate) {
                                        if (ReviewAndAdGate.adShowing) {
                                            false
                                        } else {
                                            ReviewAndAdGate.adShowing = true
                                            true
                                        }
                                    }
                                    if (!acquired) {
                                        c1.invoke()
                                    } else {
                                        // The ad is taken from the manager before showing so the
                                        // same instance cannot be shown twice.
                                        InterstitialAdManager.interstitialAd = null
                                        ad.fullScreenContentCallback = InterstitialCallback(h, c1)
                                        try {
                                            ad.show(h)
                                            shown = true
                                        } catch (e: RuntimeException) {
                                            InterstitialAdManager.showing = false
                                            ReviewAndAdGate.onAdDismissed()
                                            InterstitialAdManager.loadInterstitial(h)
                                            c1.invoke()
                                        }
                                    }
                                } else {
                                    c1.invoke()
                                    InterstitialAdManager.loadInterstitial(h)
                                }
                            } else {
                                InterstitialAdManager.loadInterstitial(h)
                                c1.invoke()
                            }
                        } else {
                            c1.invoke()
                        }
                    } else {
                        c1.invoke()
                    }
                    if (shown) {
                        // Wall-clock time is recorded only when the ad actually showed.
                        ReviewAndAdGate.lastAdShownAt = System.currentTimeMillis()
                    }
                }
            }
            8 -> {
                val z = target as ia.d_2
                // The field is cleared only when it exists.
                z.i?.let { outerEditText ->
                    outerEditText.text?.clear()
                    z.p()
                }
            }
            9 -> (target as ia.k_2).t()
            else -> {
                val z = target as ia.v_2
                z.f?.let { outerEditText ->
                    val selectionEnd = outerEditText.selectionEnd
                    val f1 = z.f
                    val isPassword = f1?.transformationMethod is PasswordTransformationMethod
                    if (f1 == null || !isPassword) {
                        z.f.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    } else {
                        z.f.transformationMethod = null
                    }
                    if (selectionEnd >= 0) {
                        z.f.setSelection(selectionEnd)
                    }
                    z.p()
                }
            }
        }
    }
}
