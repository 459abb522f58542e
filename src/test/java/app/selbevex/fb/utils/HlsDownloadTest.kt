/*
 * Runs one HLS export end to end. A MockWebServer serves a playlist and two segments, the media
 * selector's download button starts the export, and the result is checked in the public Downloads
 * folder. Robolectric has no media store, so a small provider registered under
 * MediaStore.AUTHORITY turns inserted rows into files. A second download points at a playlist the
 * server lacks and must end in the failure toast, with no new file and no cache leftovers.
 */
package app.selbevex.fb.utils

import app.selbevex.fb.waitFor
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.download.model.MediaModel
import app.download.model.PostModel
import app.selbevex.fb.R
import app.selbevex.fb.activities.home.HomeFragment
import app.selbevex.fb.activities.main.MainActivity
import java.io.File
import mediaselector.MediaSelectorDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HlsDownloadTest {
    /** The platform's media store, which Robolectric lacks: a row is a file at its relative path on external storage. */
    class MediaStoreFiles : ContentProvider() {
        /**
         * Maps each row URI to its file; the map's size plus one gives the next row id, so the
         * first insert is row 1.
         */
        private val files = mutableMapOf<Uri, File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // values!! makes an insert without values throw; the file sits at the relative path
            // joined with the display name.
            val file = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            file.parentFile!!.mkdirs()
            // Robolectric's file descriptors need JDK internals, so the row's stream is registered with the resolver.
            return ContentUris.withAppendedId(uri, files.size + 1L).also { row ->
                files[row] = file
                // After this, openOutputStream on the row's URI writes into the file.
                shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { file.outputStream() }
            }
        }
        /**
         * update changes nothing and always reports one row.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (files.remove(uri)?.delete() == true) 1 else 0
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = null
        override fun getType(uri: Uri) = null
    }


    @Test
    fun playlistIsExportedIntoSociKeepAndAMissingPlaylistIsReported() {
        // Makes external storage the public directory root, so the provider's files and the
        // Downloads folder checked below share one tree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        Robolectric.setupContentProvider(MediaStoreFiles::class.java, MediaStore.AUTHORITY)
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SociKeep")
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Matching on the path alone ignores the query string, so index.m3u8?sig=1 gets the
            // playlist. Its relative segment names resolve under /v/, and every other path,
            // gone.m3u8 included, gets a 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v/index.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n")
                "/v/seg0.ts" -> MockResponse().setBody("first-")
                "/v/seg1.ts" -> MockResponse().setBody("second")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment

        // The selector opens on the resolved post as Home opens it; downloading the picked item starts the export.
        fun download(url: String) {
            val post = PostModel(arrayListOf(MediaModel("1", null, url, mapOf("Referer" to "https://example.com/"), true)))
            PostResultRunnable(home, activity, post, url, {}, {}, 0).run()
            // Idling shows the selector before its button is clicked.
            shadowOf(Looper.getMainLooper()).idle()
            (home.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog).binding!!.btnDownload.performClick()
        }

        download(server.url("/v/index.m3u8?sig=1").toString())
        // The export finishes asynchronously, so the test polls for the completion toast.
        waitFor("the export to be saved") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.msg_hls_completed) }
        // single throws unless the folder holds exactly one file.
        val saved = folder.listFiles()!!.single()
        assertEquals(true, saved.name.matches(Regex("SociKeep_\\d+\\.mp4")))
        // The segment bodies are joined in playlist order: first- followed by second.
        assertEquals("first-second", saved.readText())
        // Every working file in the cache with this prefix must be gone.
        assertEquals(listOf<String>(), activity.cacheDir.list()!!.filter { it.startsWith("socikeep_hls_") })
        // The progress snackbar reference is cleared once the export ends.
        assertEquals(null, DownloadUtils.hlsProgressSnackbar)

        // A playlist the server does not have ends in the failure message and leaves nothing behind.
        download(server.url("/v/gone.m3u8").toString())
        waitFor("the export to fail") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.hls_export_failed) }
        // The folder still holds only the first export.
        assertEquals(listOf(saved), folder.listFiles()!!.toList())
        assertEquals(listOf<String>(), activity.cacheDir.list()!!.filter { it.startsWith("socikeep_hls_") })
        assertEquals(null, DownloadUtils.hlsProgressSnackbar)
        server.shutdown()
    }
}
