/*
 * Keeps one app-open ad loaded and shows it over the current activity whenever the whole process
 * comes back to the foreground. In init it registers itself both as an activity-lifecycle
 * callback, which tracks the activity to show over, and as a process lifecycle observer, whose
 * onStart tries to show and whose onStop records the background time. Loads report back through
 * AppOpenLoadCallback, which writes appOpenAd, isLoadingAd and loadTime on this object. The
 * adShowing flag on ReviewAndAdGate is read and set under that object's lock.
 */
package app.selbevex.fb.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import app.selbevex.fb.R

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

class AppOpenAdManager(@JvmField val application: Application) : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    @JvmField
    var appOpenAd: AppOpenAd? = null
    var isLoadingAd     = false
    @JvmField
    var isShowingAd     = false
    var loadTime        = 0L
    var currentActivity: Activity? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun loadAd(context: Context) {
        val appOpenEnabled = synchronized(ReviewAndAdGate) {
            val config = AdConfigLoader.cachedConfig
            config.adsEnabled && config.appOpen.enabled
        }
        if (!appOpenEnabled) return   // gates: enabled + app open on
        if (isLoadingAd) return
        // A loaded ad younger than 4 hours (14,400,000 ms) is kept as is. For example, an ad
        // loaded 3 hours ago returns here, while one loaded 5 hours ago is replaced.
        if (appOpenAd != null && Date().time - loadTime < 4 * 60 * 60 * 1000L) return
        isLoadingAd = true
        AppOpenAd.load(
            context,
            context.getString(R.string.admob_app_open_id),
            AdRequest.Builder().build(),
            AppOpenLoadCallback(this),
        )
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Drops the reference so that a destroyed activity is neither retained nor used as the
        // target for showing.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        val adShowing = synchronized(ReviewAndAdGate) { ReviewAndAdGate.adShowing }
        // While an ad is on screen, an activity that resumes does not replace the target.
        if (!adShowing) currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        val adShowing = synchronized(ReviewAndAdGate) { ReviewAndAdGate.adShowing }
        if (!adShowing) currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onStart(owner: LifecycleOwner) {
        // Even when showing is refused, an ad is preloaded so that it is ready for a later
        // foreground.
        if (!ReviewAndAdGate.canShowAppOpenAd(application)) {
            loadAd(application)
            return
        }
        if (isShowingAd || !ReviewAndAdGate.canShowAppOpenAd(application)) return

        // A missing or expired ad starts a load instead of a show, so it can only appear on a
        // later onStart.
        if (appOpenAd == null || Date().time - loadTime >= 4 * 60 * 60 * 1000L) {
            loadAd(application)
            return
        }

        appOpenAd?.fullScreenContentCallback = AdLifecycleCallback(this)

        val activity = currentActivity
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        // The check and the set happen under one lock, so two callers cannot both claim the
        // showing slot.
        synchronized(ReviewAndAdGate) {
            if (ReviewAndAdGate.adShowing) return
            ReviewAndAdGate.adShowing = true
        }
        try {
            appOpenAd?.show(activity)
        } catch (e: RuntimeException) {
            ReviewAndAdGate.onAdDismissed()
            appOpenAd = null
            loadAd(application)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Uses elapsedRealtime, a monotonic clock that is unaffected by wall-clock changes.
        synchronized(ReviewAndAdGate) { ReviewAndAdGate.lastBackgroundMs = SystemClock.elapsedRealtime() }
    }
}
