/*
 * Drives the home screen's Find flow under Robolectric, where no real page ever loads.
 * TrackedWebView stands in for WebView's shadow and publishes the last WebView that loaded a URL
 * in one static slot. Each test clears that slot, starts a fetch, waits for the slot to fill, then
 * plays the client callbacks and the page-read result by hand. The first test follows a video post
 * from the pasted link through the media selector to an enqueued download. The second follows a
 * shared link through a load error, Retry, a login redirect and an unsupported link.
 */
package app.selbevex.fb.activities.home

import app.selbevex.fb.waitFor
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.selbevex.fb.R
import app.selbevex.fb.activities.login.SocialLoginActivity
import app.selbevex.fb.activities.main.MainActivity
import app.selbevex.fb.utils.ReviewAndAdGate
import mediaselector.MediaSelectorDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * The shadow is listed here so every WebView the app creates during these tests is tracked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeFindTest.TrackedWebView::class])
class HomeFindTest {
    /** Remembers the WebView a fetch loads, so the test can play the page's callbacks. */
    @Implements(WebView::class)
    class TrackedWebView : ShadowWebView() {
        /**
         * The real WebView behind this shadow; the tests pass it back as the view argument when
         * they call the WebViewClient by hand.
         */
        @RealObject lateinit var webView: WebView

        @Implementation
        override fun loadUrl(url: String) {
            // The parent records the URL first, so once another thread sees this shadow in loaded,
            // its lastLoadedUrl already holds that URL.
            super.loadUrl(url)
            // Only the latest load is kept; an earlier WebView's entry is overwritten.
            loaded = this
        }

        companion object { @Volatile var loaded: TrackedWebView? = null }
    }


    @Test
    fun tiktokLinkOpensTheSelectorAndDownloadsTheVideo() {
        // Cleared first so a load left over from earlier code cannot satisfy the wait below.
        TrackedWebView.loaded = null
        val link = "https://www.tiktok.com/@someone/video/7300000000000000001"
        // This cookie is expected back in the download's Cookie header at the end of the test.
        CookieManager.getInstance().setCookie(link, "tt_webid=42")
        // setup() takes the activity through create, start and resume, so the fragment tagged home
        // already has its view.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        home.requireView().findViewById<EditText>(R.id.et_link).setText(link)
        home.requireView().findViewById<Button>(R.id.btn_find).performClick()

        // The page the WebView would have loaded, handed to the callbacks the fetch registered.
        waitFor("the post page to load") { TrackedWebView.loaded != null }
        val page = TrackedWebView.loaded!!
        // The fetch loads the pasted link itself, not a rewritten one.
        assertEquals(link, page.lastLoadedUrl)
        // The shadow runs no page, so the start and finish callbacks are played in that order; the
        // finish is what leads to the page read.
        page.webViewClient.onPageStarted(page.webView, link, null)
        page.webViewClient.onPageFinished(page.webView, link)
        // The progress dialog is up while the page is read; it is cleared once the selector opens,
        // as checked below.
        assertEquals(true, ReviewAndAdGate.progressDialog!!.isShowing)
        waitFor("the page read") { page.lastEvaluatedJavascriptCallback != null }
        // The post sits under __DEFAULT_SCOPE__, webapp.video-detail, itemInfo, itemStruct; its
        // playAddr is expected as the video and its cover as the image.
        val data = """{"__DEFAULT_SCOPE__":{"webapp.video-detail":{"statusCode":0,"itemInfo":{"itemStruct":{"id":"7300000000000000001",
            "video":{"playAddr":"https://v16.tiktokcdn.com/v/clip.mp4?sig=1","cover":"https://p16.tiktokcdn.com/c/cover.jpeg"}}}}}}"""
        val html = "<html><head></head><body><script id=\"__UNIVERSAL_DATA_FOR_REHYDRATION__\" type=\"application/json\">$data</script></body></html>"
        // evaluateJavascript hands back a string result as a JSON string literal, so the HTML is
        // quoted the same way before it is returned.
        page.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(html))

        waitFor("the media selector") { home.childFragmentManager.findFragmentByTag("media_selector") != null }
        val selector = home.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
        // single() fails unless the page gave exactly one media item.
        val item = selector.postModel.mediaModels.single()
        assertEquals("https://v16.tiktokcdn.com/v/clip.mp4?sig=1", item.videoUrl)
        assertEquals("https://p16.tiktokcdn.com/c/cover.jpeg", item.imageUrl)
        assertEquals(1, selector.binding!!.rvMedia.adapter!!.itemCount)
        assertEquals(null, ReviewAndAdGate.progressDialog)

        // Picking the item counts it on the download button; downloading closes the sheet.
        selector.binding!!.rvMedia.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // With one item picked, the button reads download_count formatted with 1.
        assertEquals(activity.getString(R.string.download_count, 1), selector.binding!!.btnDownload.text.toString())
        selector.binding!!.btnDownload.performClick()
        // Robolectric's DownloadManager shadow keeps each enqueued request so it can be inspected.
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitFor("the download request") { downloads.requestCount == 1 }
        // The dismissal is a fragment transaction, run on a later pass of the main looper.
        waitFor("the sheet to close") { home.childFragmentManager.findFragmentByTag("media_selector") == null }
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("https://v16.tiktokcdn.com/v/clip.mp4?sig=1", request.uri.toString())
        // The file name is the last path segment of the video URL without its query:
        // clip.mp4?sig=1 gives clip.mp4.
        assertEquals(true, request.destination.toString().endsWith("/Download/SociKeep/clip.mp4"))
        // The headers come as name-value pairs; associate keeps the last value if a name repeats.
        val headers = request.requestHeaders.associate { it.first to it.second }
        // The Referer is the site's root, not the post's own link.
        assertEquals("https://www.tiktok.com/", headers["Referer"])
        assertEquals(true, headers["Cookie"].orEmpty().contains("tt_webid=42"))
    }

    @Test
    fun sharedLinkFailedFetchRetryLoginAndUnsupportedLink() {
        // Cleared so only the load started by the share intent fills the slot.
        TrackedWebView.loaded = null
        val link = "https://www.instagram.com/p/Cabc123/"
        val context = RuntimeEnvironment.getApplication()
        // Logged in to Instagram, so a failed fetch offers Retry and a login page opens the login screen.
        context.getSharedPreferences("instagram_auth", Context.MODE_PRIVATE).edit().putString("cookie", "sessionid=1").commit()
        // The shared text holds two links; only the Instagram one is expected, with the trailing
        // parenthesis and full stop cut off: "Cabc123/)." becomes "Cabc123/".
        val share = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "see https://example.com/x and $link).")
        // The share intent alone starts the fetch; no button is clicked here.
        val activity = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        val field = home.requireView().findViewById<EditText>(R.id.et_link)
        waitFor("the shared link's fetch") { TrackedWebView.loaded != null }
        assertEquals(link, field.text.toString())
        assertEquals(link, TrackedWebView.loaded!!.lastLoadedUrl)

        // A main-frame load error gives the fetch-failed dialog; Retry fetches the link again.
        var page = TrackedWebView.loaded!!
        // The failing page is kept in page before the slot is cleared, so the retry shows up as a
        // fresh load.
        TrackedWebView.loaded = null
        // The error argument is null; only the request, marked as the main frame, tells the client
        // what failed.
        page.webViewClient.onReceivedError(page.webView, MainFrameRequest(link), null)
        waitFor("the fetch-failed dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val failed = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.fetch_failed_title), failed.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The positive button is the Retry choice.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the retried fetch") { TrackedWebView.loaded != null }

        // The platform sending the page to its login screen opens the login screen for that page.
        page = TrackedWebView.loaded!!
        // The next parameter is the post's path, percent-encoded: %2Fp%2FCabc123%2F is
        // /p/Cabc123/.
        val login = "https://www.instagram.com/accounts/login/?next=%2Fp%2FCabc123%2F"
        // Only the start of the login page is played, with no finish; the login screen is expected
        // from the start alone.
        page.webViewClient.onPageStarted(page.webView, login, null)
        waitFor("the login screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SocialLoginActivity::class.java.name, started.component!!.className)
        // The login screen is told which page to start on and which post to return to.
        assertEquals(login, started.getStringExtra("social_action_start_url"))
        assertEquals(link, started.getStringExtra("social_action_return_url"))
        // A successful login fetches the post again.
        TrackedWebView.loaded = null
        // receiveResult hands this result to the activity as if the login screen had finished with
        // it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("social_login_success", true))
        waitFor("the fetch after login") { TrackedWebView.loaded != null }

        // A link of no supported platform starts nothing and says so.
        TrackedWebView.loaded = null
        field.setText("https://example.com/post/1")
        home.requireView().findViewById<Button>(R.id.btn_find).performClick()
        // The toast is posted, so the main looper is run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.invalid_url_msg), ShadowToast.getTextOfLatestToast())
        // No WebView load took place for the unsupported link.
        assertEquals(null, TrackedWebView.loaded)
    }

    /**
     * A bare request marked as the main frame; isForMainFrame returning true is what makes the
     * error count as the page's own failure rather than a subresource's.
     */
    private class MainFrameRequest(private val link: String) : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
