/*
 * Routes clicks for several screens through one listener: the kind fixed at construction decides
 * how target is cast and what happens, so a kind paired with the wrong target type throws
 * ClassCastException. Kinds 0 to 2 start a pending login or reload a fragment's page, 3 selects
 * home in the main bottom navigation, 4 and 5 finish an activity, 7 downloads the media picked in
 * a selection dialog, and 8, 9 and all other values act on text field end-icon delegates. The
 * download path counts the action, decides under a lock on ReviewAndAdGate whether an interstitial
 * is due, then shows it or downloads at once.
 */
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

class ClickDispatcher(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {

    /**
     * Only kind is checked, so any value outside 0 to 9 falls through to the password toggle
     * branch.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as FacebookSavedFragment
                when {
                    // A pending login takes priority, so the click resumes the login instead of
                    // reloading the saved page.
                    fragment.webLoader.hasPendingLogin() -> fragment.webLoader.launchLogin()
                    else -> fragment.loadSavedPage(false)
                }
            }
            1 -> {
                val fragment = target as InstagramSavedFragment
                when {
                    fragment.loadController.hasPendingLogin() -> fragment.loadController.launchLogin()
                    else -> fragment.startSession(false)
                }
            }
            2 -> {
                val fragment = target as InstagramStoriesFragment
                when {
                    fragment.observer.hasPendingLogin() -> fragment.observer.launchLogin()
                    else -> fragment.loadStoriesPage(false)
                }
            }
            3 -> {
                // The host activity may be null or another activity type, in which case the click
                // does nothing.
                val host = (target as LibraryPlaceholderFragment).activity
                val activity = host as? MainActivity
                activity?.let {
                    val binding = it.binding
                    (binding.two as BottomNavigationView).setSelectedItemId(
                        R.id.navigation_home,
                    )
                }
            }
            4 -> {
                val activity = target as LoginActivity
                activity.finish()
            }
            5 -> {
                val activity = target as HelpActivity
                activity.finish()
            }
            6 -> {
                (target as com.google.android.material.datepicker.DatePickerClickTarget).W()
                throw NullPointerException()
            }
            7 -> {
                val dialog = target as MediaSelectorDialog
                val post = dialog.postModel
                val selected = ArrayList<MediaModel>()
                // Only items the user ticked are kept; an unselected post contributes nothing.
                for (media in post.mediaModels) {
                    if (media.isSelected) {
                        selected.add(media)
                    }
                }
                val downloads = ArrayList<Pair<MediaModel, String>>()
                for (media in selected) {
                    val candidates = listOf<String?>(media.videoUrl, media.imageUrl)
                    // The video URL is tried before the image URL, so a video item with a valid
                    // video URL downloads the video; an item with neither URL valid is dropped
                    // silently.
                    val url = candidates.firstOrNull { DownloadUtils.isValidMediaUrl(it) }
                    val download = url?.let { validUrl ->
                        Pair(media, validUrl.trim())
                    }
                    download?.let { downloads.add(it) }
                }
                // Reached when nothing was selected or no selected item had a usable URL; the
                // dialog stays open.
                if (downloads.isEmpty()) {
                    Toast.makeText(
                        dialog.requireContext(),
                        R.string.msg_select_at_least_one,
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    // The activity and application context are taken before the dialog is
                    // dismissed.
                    // MediaDownloadTask and InterstitialCallback need the hosting AppCompatActivity.
                    val activity = dialog.requireActivity() as AppCompatActivity
                    val applicationContext: Context = activity.applicationContext
                    dialog.dismiss()
                    val downloadTask = MediaDownloadTask(activity, applicationContext, downloads)
                    // Count this download action and decide whether an interstitial is due
                    val showAd = synchronized(ReviewAndAdGate) {
                        // The stored count is read and written back plus one on every download
                        // action, whether or not an ad follows; a first download reads 0 and
                        // stores 1.
                        val count = activity.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                            .getInt("successful_download_action_count", 0) + 1
                        activity.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE).edit()
                            .putInt("successful_download_action_count", count).apply()
                        // This counter grows with each download and is compared with
                        // showEveryDownloads below.
                        ReviewAndAdGate.interstitialResetCount++
                        val config = AdConfigLoader.cachedConfig
                        if (config.adsEnabled && config.interstitial.enabled && !ReviewAndAdGate.adShowing) {
                            // Before the ad config has finished initialising, an ad is considered
                            // due whenever ads are enabled and none is showing.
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
                                // All conditions must hold; for example with firstDownloadsFree 2
                                // and showEveryDownloads 3, the third download passes the first
                                // test, but the ad also needs the reset counter at 3 or more and
                                // fewer ads this session than fullScreenSessionLimit.
                                cooledDown && interstitial.enabled &&
                                    count > interstitial.firstDownloadsFree &&
                                    ReviewAndAdGate.interstitialResetCount >= interstitial.showEveryDownloads &&
                                    ReviewAndAdGate.adShownCount < config.fullScreenSessionLimit
                            }
                        } else {
                            false
                        }
                    }
                    var shown = false
                    if (!showAd) {
                        // No ad this time, so another is preloaded and the download starts
                        // immediately.
                        InterstitialAdManager.loadInterstitial(activity)
                        downloadTask.invoke()
                    } else if (!InterstitialAdManager.showing) {
                        // Rechecked under the lock because another click may have started an ad
                        // since the decision above.
                        val inProgress = synchronized(ReviewAndAdGate) {
                            ReviewAndAdGate.adShowing
                        }
                        if (!inProgress) {
                            val ad = InterstitialAdManager.interstitialAd
                            if (ad != null) {
                                // A finishing or destroyed activity cannot host the ad, so the
                                // download runs and a new ad is requested.
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    // Claim the ad slot so only one interstitial is shown at a time
                                    val acquired = synchronized(ReviewAndAdGate) {
                                        if (ReviewAndAdGate.adShowing) {
                                            false
                                        } else {
                                            // Setting the flag inside the same lock as the check
                                            // means two racing clicks cannot both claim the slot.
                                            ReviewAndAdGate.adShowing = true
                                            true
                                        }
                                    }
                                    if (!acquired) {
                                        // Another click won the slot between the checks, so this
                                        // one downloads without an ad.
                                        downloadTask.invoke()
                                    } else {
                                        // The cached ad is cleared before showing so it is not
                                        // reused; the download task is handed to the callback
                                        // instead of running here.
                                        InterstitialAdManager.interstitialAd = null
                                        ad.fullScreenContentCallback = InterstitialCallback(activity, downloadTask)
                                        try {
                                            ad.show(activity)
                                            shown = true
                                        } catch (e: RuntimeException) {
                                            InterstitialAdManager.showing = false
                                            ReviewAndAdGate.onAdDismissed()
                                            InterstitialAdManager.loadInterstitial(activity)
                                            downloadTask.invoke()
                                        }
                                    }
                                } else {
                                    downloadTask.invoke()
                                    InterstitialAdManager.loadInterstitial(activity)
                                }
                            } else {
                                // An ad was due but none is loaded, so one is requested and the
                                // download is not delayed.
                                InterstitialAdManager.loadInterstitial(activity)
                                downloadTask.invoke()
                            }
                        } else {
                            downloadTask.invoke()
                        }
                    } else {
                        downloadTask.invoke()
                    }
                    // Recorded only when show returned without throwing.
                    if (shown) {
                        ReviewAndAdGate.lastAdShownAt = System.currentTimeMillis()
                    }
                }
            }
            8 -> {
                val z = target as ia.ClearTextEndIconDelegate
                z.i?.let { outerEditText ->
                    outerEditText.text?.clear()
                    z.p()
                }
            }
            9 -> (target as ia.DropdownMenuEndIconDelegate).t()
            else -> {
                // Serves as the password visibility toggle; it does nothing when the delegate's
                // edit text is absent.
                val z = target as ia.PasswordToggleEndIconDelegate
                z.f?.let { outerEditText ->
                    val selectionEnd = outerEditText.selectionEnd
                    val f1 = z.f
                    val isPassword = f1?.transformationMethod is PasswordTransformationMethod
                    // Text that is not masked becomes masked, and masked text becomes plain.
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
