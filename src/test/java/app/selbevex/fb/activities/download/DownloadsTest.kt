/*
 * Exercises MainActivity's downloads screen: the active tab with progress and cancel, and the
 * finished tab with preview, share, delete and leaving mid-lookup. openDownloads selects the
 * download tab and pages the ViewPager2, keeping the controller so a test can tear the activity
 * down. waitFor, rows and clickMenu poll the lists and drive the row popup menus through
 * Robolectric shadows.
 */
package app.selbevex.fb.activities.download

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.selbevex.fb.R
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.activities.preview.MediaPreviewActivity
import app.selbevex.fb.utils.DownloadUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Each step idles the looper so the tab switch and page change take effect before the next
     * step.
     */
    private fun openDownloads(page: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_download
        idle()
        activity.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(page, false)
        idle()
        return activity
    }

    /**
     * Runs main-looper tasks that fall due within the next 50 ms of looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    // The lists load on Dispatchers.IO, so the main looper is run until the rows arrive.
    private fun waitFor(check: () -> Boolean) {
        // Tries up to 200 rounds, about 2 s of sleeping plus looper time, before failing.
        repeat(200) {
            idle()
            if (check()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    /**
     * Returns only the RecyclerView's attached child views, in layout order.
     */
    private fun rows(activity: MainActivity, listId: Int) =
        activity.findViewById<RecyclerView>(listId).let { list -> (0 until list.childCount).map(list::getChildAt) }

    private fun clickMenu(row: View, title: Int) {
        row.findViewById<View>(R.id.ib_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The item is matched by its title text; first throws when no title matches.
        val item = (0 until popup.menu.size()).map(popup.menu::getItem).first { it.title == row.context.getString(title) }
        // The click goes straight to the popup's listener, without showing the menu.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    @Test
    fun activeDownloadIsListedAndCancelRemovesIt() {
        val activity = openDownloads(0)
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(activity.getString(R.string.download), tabs.getTabAt(0)!!.text)
        assertEquals(activity.getString(R.string.downloaded), tabs.getTabAt(1)!!.text)

        DownloadUtils.downloadMedia(activity, "https://cdn.example.com/media/clip.mp4", emptyMap(), "mp4")
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Only DownloadUtils' own download is tracked, so its id is the last one in
        // activeDownloadIds.
        val id = DownloadUtils.activeDownloadIds.last()
        // Running at 512 of 2048 bytes, so the row must show 25%.
        shadowOf(shadowOf(manager).getRequest(id)).apply {
            status = DownloadManager.STATUS_RUNNING
            totalSize = 2048
            bytesSoFar = 512
        }
        // Another app's download is not listed.
        manager.enqueue(DownloadManager.Request(Uri.parse("https://example.com/other.mp4")).setDescription("Other"))

        waitFor { rows(activity, R.id.rv_downloading).size == 1 }
        val row = rows(activity, R.id.rv_downloading)[0]
        assertEquals("clip.mp4", row.findViewById<TextView>(R.id.tv_file_name).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.tv_status).text.contains("25%"))

        clickMenu(row, R.string.cancel)
        waitFor { rows(activity, R.id.rv_downloading).isEmpty() }
        // Cancelling removes the request from DownloadManager as well as the row.
        assertEquals(null, shadowOf(manager).getRequest(id))
        val page = activity.findViewById<View>(R.id.rv_downloading).parent as View
        // The empty-state text sits on the same page as the list, so it is found through the
        // list's parent.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_empty).visibility)
    }

    @Test
    fun finishedFilesPreviewShareAndDelete() {
        // FileProvider's external-path root and the public Downloads folder lie on one storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // The photo's later modification time puts its row above the video's.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SociKeep")
        folder.mkdirs()
        val video = File(folder, "clip.mp4").apply { writeBytes(ByteArray(16)); setLastModified(1_000_000) }
        val photo = File(folder, "photo.jpg").apply { writeBytes(ByteArray(16)); setLastModified(2_000_000) }

        val activity = openDownloads(1)
        waitFor { rows(activity, R.id.rv_downloaded).size == 2 }
        val (photoRow, videoRow) = rows(activity, R.id.rv_downloaded)
        assertEquals("photo.jpg", photoRow.findViewById<TextView>(R.id.tv_file_name).text.toString())

        // Preview: the image is shown, the video gets a surface.
        for ((row, view) in listOf(photoRow to ImageView::class.java, videoRow to SurfaceView::class.java)) {
            // A tap must start MediaPreviewActivity; that intent is then launched to check the
            // first view in its content root.
            row.performClick()
            var started: Intent? = null
            // nextStartedActivity consumes the intent, so it is captured as soon as it appears.
            waitFor { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
            assertEquals(MediaPreviewActivity::class.java.name, started!!.component!!.className)
            val preview = Robolectric.buildActivity(MediaPreviewActivity::class.java, started).setup().get()
            val root = preview.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            assertTrue(view.isInstance(root.getChildAt(0)))
            assertFalse(preview.isFinishing)
        }

        clickMenu(photoRow, R.string.share)
        var chooser: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the send intent, whose stream is a content URI from the app's
        // FileProvider.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("app.selbevex.fb.provider", uri.authority)
        assertEquals("image/*", send.type)

        clickMenu(photoRow, R.string.delete)
        waitFor { rows(activity, R.id.rv_downloaded).size == 1 }
        assertEquals("clip.mp4", rows(activity, R.id.rv_downloaded)[0].findViewById<TextView>(R.id.tv_file_name).text.toString())
        assertFalse(photo.exists())
        assertTrue(video.exists())

        // Leaving while the file is still being found opens nothing and reports no error. The IO threads are
        // kept busy until the screen is gone, so the lookup is still queued when it leaves.
        val errors = ArrayList<Throwable>()
        // Exceptions thrown on background threads after the screen is gone are collected here
        // instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> errors.add(error) }
        val gate = CountDownLatch(1)
        // Dispatchers.IO allows 64 threads, or one per processor if there are more, so blocking
        // that many coroutines on the latch keeps the row's lookup queued.
        repeat(maxOf(64, Runtime.getRuntime().availableProcessors())) { CoroutineScope(Dispatchers.IO).launch { gate.await() } }
        try {
            rows(activity, R.id.rv_downloaded)[0].performClick()
            // The activity is destroyed while the lookup is still queued; releasing the latch then
            // lets the lookup run after the screen is gone.
            controller.pause().stop().destroy()
            gate.countDown()
            repeat(50) { idle(); Thread.sleep(10) }
            assertEquals(emptyList<Throwable>(), errors)
            assertEquals(null, ShadowToast.getLatestToast())
            assertEquals(null, shadowOf(activity).nextStartedActivity)
        } finally {
            // Released again in case an assertion failed first, so no IO threads stay blocked
            // after the test.
            gate.countDown()
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
    }
}
