/*
 * Keeps in-process ad and review state and decides two prompts: whether an app-open ad may appear,
 * and whether to start the Play in-app review flow after a download. onAdShown and onAdDismissed
 * must bracket each full-screen ad so that adShowing, the session count and the cooldown time stay
 * current. The ad check reads AdConfigLoader's cached config and shares the object's lock with
 * those two callbacks. Counters such as app_open_count, download_complete_count and the last
 * review time live in the fb_saver_prefs preferences. showProgressDialog keeps at most one tracked
 * progress dialog and updates its text while it is showing.
 */
package app.selbevex.fb.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.Window
import android.widget.TextView
import androidx.core.content.edit
import app.selbevex.fb.R
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewAndAdGate {
    /**
     * Reset to zero whenever an interstitial is shown; this object changes it nowhere else.
     */
    var interstitialResetCount = 0
    /**
     * Counts shown ads of every format in this process and is compared against
     * fullScreenSessionLimit.
     */
    var adShownCount = 0
    var lastAdShownMs = 0L
    var lastBackgroundMs = 0L
    var adShowing = false
    var progressDialog: Dialog? = null
    @Volatile
    var reviewPrompted = false
    // Wall-clock time of the last interstitial shown for a download action.
    @Volatile
    var lastAdShownAt = 0L

    /**
     * Checks run in order, and the first one that fails returns false. Example: with
     * minBackgroundSeconds of 30 and a background 10 s ago, 10000 < 30000, so the result is false.
     * Elapsed realtime keeps these gaps free of wall-clock changes.
     */
    @Synchronized
    fun canShowAppOpenAd(context: Context): Boolean {
        if (!AdConfigLoader.cachedConfig.adsEnabled) return false
        val appOpen = AdConfigLoader.cachedConfig.appOpen
        if (!appOpen.enabled) return false
        if (adShowing) return false

        // Remote config not loaded yet: no further limits apply.
        if (!AdConfigLoader.initialized) return true

        val prefs = context.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
        val startCount = prefs.getInt("app_open_count", 0)
        if (startCount < appOpen.minAppOpenCount) return false

        // The app has not gone to the background yet.
        if (lastBackgroundMs == 0L) return false
        if (SystemClock.elapsedRealtime() - lastBackgroundMs < appOpen.minBackgroundSeconds * 1000L) return false

        if (adShownCount >= AdConfigLoader.cachedConfig.fullScreenSessionLimit) return false
        val cooldownSec = appOpen.fullScreenCooldownSeconds
        // The cooldown applies only after the first ad of the session, since lastAdShownMs starts
        // at zero.
        if (lastAdShownMs != 0L) {
            if (SystemClock.elapsedRealtime() - lastAdShownMs < cooldownSec * 1000L) return false
        }

        return true
    }

    /**
     * Shares the lock with canShowAppOpenAd, so a check never reads adShowing in the middle of
     * these updates.
     */
    @Synchronized
    fun onAdShown(format: AdFormat) {
        adShowing = true
        adShownCount += 1
        lastAdShownMs = SystemClock.elapsedRealtime()
        if (format == AdFormat.INTERSTITIAL) {
            interstitialResetCount = 0
        }
    }

    @Synchronized
    fun onAdDismissed() {
        adShowing = false
    }

    /**
     * Call on a successful media download.
     * Shows the Play Store in-app review only when eligible.
     */
    fun requestReviewIfEligible(context: Context, activity: Activity?) {
        // Wall-clock time is used because the stored request time must stay comparable across
        // process restarts.
        val now = System.currentTimeMillis()
        val appContext = context.applicationContext

        // Count completed downloads.
        val downloadCount =
            appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE).getInt("download_complete_count", 0) + 1
        // The count is saved before the activity check, so downloads that finish with no live
        // activity still count.
        appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
            .edit { putInt("download_complete_count", downloadCount) }

        if (activity == null || activity.isFinishing || activity.isDestroyed) return

        val appOpenCount = appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE).getInt("app_open_count", 0)
        val lastRequestMs =
            appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE).getLong("last_review_request_at_ms", 0L)

        // The range excludes negative gaps, so a clock moved backwards does not block the review.
        val adShownRecently = lastAdShownAt > 0L && now - lastAdShownAt in 0L until 30_000L
        val adShowingNow = synchronized(this) { adShowing }
        val shouldAttempt =
            !reviewPrompted && !adShownRecently && !adShowingNow && appOpenCount >= 2 && downloadCount >= 2 && (lastRequestMs <= 0L || (now - lastRequestMs) >= 14L * 24L * 60L * 60L * 1000L)
        // Needs both counts to be at least 2 and 14 days (1,209,600,000 ms) since the last
        // request, where a stored 0 means never asked; reviewPrompted allows one attempt per
        // process.
        if (!shouldAttempt) return

        reviewPrompted = true
        // The time is saved before the flow is requested, so a failed request still starts the
        // 14-day wait.
        appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
            .edit { putLong("last_review_request_at_ms", now) }

        val reviewManager = ReviewManagerFactory.create(activity.applicationContext ?: activity)
        reviewManager.requestReviewFlow()
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                reviewManager.launchReviewFlow(activity, task.result)
            }
    }

    fun showProgressDialog(context: Context) {
        val message = context.getString(R.string.please_wait)
        // Only an Activity context is checked for finishing; any other context goes straight on to
        // building the Dialog.
        if (context is Activity && context.isFinishing) return
        val existing = progressDialog
        // A dialog that is already showing is reused with its message reset, so no second dialog
        // is stacked.
        if (existing != null && existing.isShowing) {
            existing.findViewById<TextView?>(R.id.tvMessage)?.text = message
            return
        }
        progressDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.layout_progress_dialog)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            findViewById<TextView?>(R.id.tvMessage)?.text = message
            // A failure to show is only printed, and the dialog stays stored in progressDialog.
            try { show() } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
