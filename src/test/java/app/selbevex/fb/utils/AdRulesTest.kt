/*
 * Tests the app's review prompt and full-screen ad rules under Robolectric, driving them along the
 * app's own paths. Those paths are download-complete broadcasts, the media selector's download
 * button, and the activity going to the background and back. The rules keep their counters in
 * process-wide objects, so every test starts and ends by zeroing them. Ad rules come from a config
 * JSON written into the cache before the app's onCreate runs again, and a Robolectric shadow swaps
 * in a recording review manager. Each step asserts a running total, so the steps must run in the
 * order written.
 */
package app.selbevex.fb.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.startup.InitializationProvider
import app.download.model.MediaModel
import app.download.model.PostModel
import app.selbevex.fb.App
import app.selbevex.fb.activities.home.HomeFragment
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.waitFor
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import mediaselector.MediaSelectorDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/**
 * The shadow applies to every test in this class, so any ReviewManager the app creates is the
 * recording fake.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AdRulesTest.RecordingReviewManagerFactory::class])
class AdRulesTest {
    /** Hands the app Play's FakeReviewManager, recording the review flows it launches. */
    @Implements(ReviewManagerFactory::class)
    class RecordingReviewManagerFactory {
        companion object {
            /**
             * Static, so it outlives each fake manager and each test; freshProcessState clears it,
             * and entries keep launch order.
             */
            val launched = mutableListOf<Activity>()

            @JvmStatic
            @Implementation
            fun create(context: Context): ReviewManager = object : FakeReviewManager(context) {
                override fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> {
                    launched += activity
                    return super.launchReviewFlow(activity, info)
                }
            }
        }
    }

    /**
     * The cast works because Robolectric builds the application class named in the manifest.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val prefs = app.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)

    // The gate's counters live in memory for the process; Robolectric keeps them between tests.
    @Before
    @After
    fun freshProcessState() {
        ReviewAndAdGate.apply {
            interstitialResetCount = 0; adShownCount = 0; lastAdShownMs = 0; lastBackgroundMs = 0
            adShowing = false; reviewPrompted = false; lastAdShownAt = 0
        }
        InterstitialAdManager.loading = false
        InterstitialAdManager.showing = false
        DownloadUtils.activeDownloadIds.clear()
        RecordingReviewManagerFactory.launched.clear()
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs whatever falls due; the
     * default of 0 runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // The ad config as the app takes it from a fresh cache at start.
    private fun startWithConfig(interstitial: String, appOpen: String, sessionLimit: Int) {
        // commit writes synchronously, so onCreate below reads the new values; sessionLimit is
        // spliced into fullScreenSessionLimit, and the two rule objects go in as raw JSON.
        app.getSharedPreferences("remote_ad_config", Context.MODE_PRIVATE).edit()
            .putString("cached_json", """{"schemaVersion":1,"cacheTtlSeconds":3600,"fullScreenSessionLimit":$sessionLimit,
                "adExperiment":{"experimentId":"e","rolloutPercent":100,"salt":"s","enabled":true},
                "interstitial":$interstitial,"appOpen":$appOpen}""")
            .putLong("last_fetch_time", System.currentTimeMillis()).commit()
        // onCreate is called again on the same Application, so startup rereads the cache; the last
        // test counts such a call as an app open.
        app.onCreate()
    }

    @Test
    fun completedDownloadIsCountedAndAsksForReviewOnceByTheRules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        fun download(status: Int): Long {
            DownloadUtils.downloadMedia(activity, "https://cdn.example.com/media/clip.mp4", emptyMap(), "mp4")
            // The shadow request's status is what the completion handling will find for this id.
            return DownloadUtils.activeDownloadIds.last().also { shadowOf(shadowOf(manager).getRequest(it)).status = status }
        }
        fun complete(id: Long): Int {
            // The broadcast is the one DownloadManager sends; idle lets the receiver run before
            // the count is read, which gives 0 until the count is first written.
            activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            idle()
            return prefs.getInt("download_complete_count", 0)
        }

        // Another app's download, a failed one and a repeated broadcast are not counted.
        val other = manager.enqueue(DownloadManager.Request(Uri.parse("https://example.com/other.mp4")))
        shadowOf(shadowOf(manager).getRequest(other)).status = DownloadManager.STATUS_SUCCESSFUL
        assertEquals(0, complete(other))
        assertEquals(0, complete(download(DownloadManager.STATUS_FAILED)))
        val first = download(DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(1, complete(first))
        assertEquals(1, complete(first))

        // Two downloads but one app open: no review yet.
        assertEquals(2, complete(download(DownloadManager.STATUS_SUCCESSFUL)))
        app.onCreate()
        // A second open, but within 30 s of an interstitial shown before a download (the wall-clock
        // time ClickDispatcher records): none either.
        ReviewAndAdGate.lastAdShownAt = System.currentTimeMillis()
        assertEquals(3, complete(download(DownloadManager.STATUS_SUCCESSFUL)))
        assertEquals(0, RecordingReviewManagerFactory.launched.size)

        // Thirty seconds, plus the few milliseconds the steps take, now lie between the ad and the
        // completion. So the fourth completion, on the second open, launches the review.
        ReviewAndAdGate.lastAdShownAt = System.currentTimeMillis() - 30_000
        assertEquals(4, complete(download(DownloadManager.STATUS_SUCCESSFUL)))
        assertEquals(listOf<Activity>(activity), RecordingReviewManagerFactory.launched)
        // Asked once only.
        assertEquals(5, complete(download(DownloadManager.STATUS_SUCCESSFUL)))
        assertEquals(1, RecordingReviewManagerFactory.launched.size)
    }

    @Test
    fun interstitialBeforeDownloadsAfterFreeOnesEveryNWithCooldownAndSessionLimit() {
        // Two free downloads, an ad due every second download, 60 s between ads and three
        // full-screen ads per session; app-open ads are off, so adShownCount counts interstitials
        // here.
        startWithConfig(
            """{"firstDownloadsFree":2,"showEveryDownloads":2,"cooldownSeconds":60}""",
            """{"enabled":false,"minAppOpenCount":1,"minBackgroundSeconds":0,"fullScreenCooldownSeconds":0}""",
            sessionLimit = 3,
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // One download action from the media selector; returns the interstitials shown so far.
        fun downloadAction(n: Int): Int {
            val post = PostModel(arrayListOf(MediaModel(imageUrl = null, videoUrl = "https://cdn.example.com/v/clip$n.mp4", isSelected = true)))
            // Runs the post-resolution result directly, as if a link had just resolved to this
            // post, which opens the selector.
            PostResultRunnable(home, activity, post, "https://www.tiktok.com/@a/video/$n", {}, {}, 0).run()
            idle()
            val selector = home.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
            selector.binding!!.btnDownload.performClick()
            idle()
            // The download starts after the ad, if any, on the download thread.
            waitFor("download $n to start") { downloads.requestCount >= n }
            return ReviewAndAdGate.adShownCount
        }

        // Two free downloads, then the third is due.
        assertEquals(listOf(0, 0, 1), (1..3).map(::downloadAction))
        // Sixty seconds pass, so the cooldown from the third download's ad is over.
        idle(60_000)
        // Every second download: the 4th is not due, the 5th is.
        assertEquals(listOf(1, 2), (4..5).map(::downloadAction))
        // The 7th is due, but within the 60 s cooldown.
        assertEquals(listOf(2, 2), (6..7).map(::downloadAction))
        // Again past the cooldown that held back the seventh download's ad.
        idle(60_000)
        // The ad held back at the seventh download is shown at the eighth, the third ad of the
        // session.
        assertEquals(3, downloadAction(8))
        // The cooldown is over, so it is the session limit that keeps the next ads away.
        idle(60_000)
        // Due and cooled down, but the session limit of three is reached.
        assertEquals(listOf(3, 3), (9..10).map(::downloadAction))
    }

    @Test
    fun appOpenAdOnReturnAfterTimeAwayNotWithinCooldown() {
        // App-open ads need two opens, 60 s in the background and 120 s since the last full-screen
        // ad; interstitials are off.
        startWithConfig(
            """{"firstDownloadsFree":0,"showEveryDownloads":1,"cooldownSeconds":0,"enabled":false}""",
            """{"enabled":true,"minAppOpenCount":2,"minBackgroundSeconds":60,"fullScreenCooldownSeconds":120}""",
            sessionLimit = 5,
        ) // this start is the second app open
        // The platform starts androidx.startup's provider with the process, attaching ProcessLifecycleOwner;
        // Robolectric creates providers only on demand.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "app.selbevex.fb.androidx-startup")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Away for awayMs, then back; returns the full-screen ads shown so far.
        fun leaveAndReturn(awayMs: Long): Int {
            // ProcessLifecycleOwner reports the app stopped only after a short delay, so the
            // idle(awayMs) that follows also lets that event through.
            controller.pause().stop()
            idle(awayMs)
            controller.restart().resume()
            idle()
            return ReviewAndAdGate.adShownCount
        }

        // 30 s away is under the 60 s minimum, so no ad.
        assertEquals(0, leaveAndReturn(30_000))
        // 61 s away passes the minimum, so the first app-open ad shows.
        assertEquals(1, leaveAndReturn(61_000))
        // Away long enough, but within 120 s of the last ad.
        assertEquals(1, leaveAndReturn(61_000))
        // It is now 122 s since that ad, past the 120 s cooldown, so the second ad shows.
        assertEquals(2, leaveAndReturn(61_000))
    }
}
