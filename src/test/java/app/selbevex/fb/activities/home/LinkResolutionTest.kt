/*
 * Checks that each supported platform's page data turns into the right list of media items in the
 * selector. Every Case gives a link, the text the page read returns and the expected (image,
 * video) pairs. The single test pastes each link in turn on one activity, plays the load callbacks
 * through HomeFindTest's tracked WebView shadow, answers the page read, and compares the
 * selector's items in order. A local proxy that refuses every HTTPS tunnel keeps Reddit's direct
 * request offline, so its rendered-page fallback runs.
 */
package app.selbevex.fb.activities.home

import app.selbevex.fb.waitFor
import android.widget.Button
import android.widget.EditText
import app.selbevex.fb.R
import app.selbevex.fb.activities.main.MainActivity
import mediaselector.MediaSelectorDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeFindTest.TrackedWebView::class])
class LinkResolutionTest {
    /** A pasted link, the page (or Reddit's script result) its WebView gives, and the selector's items as (image, video). */
    private class Case(val link: String, val page: String, val media: List<Pair<String?, String?>>)

    /**
     * head is filled only by the Threads case, whose al:ios:url meta carries the post's shortcode,
     * DThr123, next to the JSON that holds the same code.
     */
    private fun html(head: String = "", body: String) = "<html><head>$head</head><body>$body</body></html>"
    /**
     * A JSON script block with no id, unlike the video post's script in HomeFindTest.
     */
    private fun json(data: String) = "<script type=\"application/json\">$data</script>"
    /**
     * In the raw strings below, $r[1] inserts this value followed by a literal [1], giving $R[1];
     * the backslash keeps this literal from being read as a template itself.
     */
    private val r = "\$R" // X's hydration slots are named $R[n]

    /**
     * Worked cases: Facebook and Instagram images carry no video unless video_versions is present.
     * An X photo gains ?name=orig, but a video thumbnail keeps its URL, and of bitrates 632000 and
     * 2176000 the higher, high.mp4, is taken. In the typed-record X page, Media:42 is referred to
     * by nothing and is dropped, while 41 and 43 are kept in the order of __refs. A Pinterest
     * video block gives its thumbnail and its V_EXP7 url. Reddit's 24 by 24 icon with an empty src
     * is left out, which leaves two items.
     */
    private val cases = listOf(
        Case("https://www.facebook.com/somepage/posts/1234567890",
            html(body = json("""{"__bbox":{"result":{"data":{"node":{"post_id":"1234567890","attachments":[{"all_subattachments":{"nodes":[
                {"media":{"id":"111","image":{"uri":"https://scontent.fbcdn.net/v/one.jpg"}}},
                {"media":{"id":"222","image":{"uri":"https://scontent.fbcdn.net/v/two.jpg"}}}]}}]}}}}}""")),
            listOf("https://scontent.fbcdn.net/v/one.jpg" to null, "https://scontent.fbcdn.net/v/two.jpg" to null)),
        // Album photos and shown media that carry no id are all kept, not dropped as repeats of the first.
        Case("https://www.facebook.com/somepage/posts/2234567890",
            html(body = json("""{"__bbox":{"result":{"data":{"node":{"post_id":"2234567890","attachments":[{"all_subattachments":{"nodes":[
                {"media":{"image":{"uri":"https://scontent.fbcdn.net/v/a1.jpg"}}},
                {"media":{"image":{"uri":"https://scontent.fbcdn.net/v/a2.jpg"}}}]}}]}}}}}""")),
            listOf("https://scontent.fbcdn.net/v/a1.jpg" to null, "https://scontent.fbcdn.net/v/a2.jpg" to null)),
        Case("https://www.facebook.com/somepage/posts/3234567890",
            html(body = json("""{"__bbox":{"result":{"data":{"node":{"post_id":"3234567890","viewer":[
                {"currMedia":{"image":{"uri":"https://scontent.fbcdn.net/v/c1.jpg"}}},
                {"currMedia":{"image":{"uri":"https://scontent.fbcdn.net/v/c2.jpg"}}}]}}}}}""")),
            listOf("https://scontent.fbcdn.net/v/c1.jpg" to null, "https://scontent.fbcdn.net/v/c2.jpg" to null)),
        Case("https://www.instagram.com/p/Cabc123/",
            html(body = json("""{"require":[{"xdt_api__v1__media__shortcode__web_info":{"items":[{"code":"Cabc123","carousel_media":[
                {"image_versions2":{"candidates":[{"url":"https://scontent.cdninstagram.com/i1.jpg"}]}},
                {"image_versions2":{"candidates":[{"url":"https://scontent.cdninstagram.com/i2.jpg"}]},"video_versions":[{"url":"https://scontent.cdninstagram.com/i2.mp4"}]}]}]}}]}""")),
            listOf("https://scontent.cdninstagram.com/i1.jpg" to null, "https://scontent.cdninstagram.com/i2.jpg" to "https://scontent.cdninstagram.com/i2.mp4")),
        Case("https://x.com/someone/status/1700000000000000001",
            html(body = """<script>window.__data={tweet_result_by_rest_id:$r[1]={rest_id:"1700000000000000001",full_text:"two",media_entities2:$r[2]=[
                $r[3]={id_str:"31",type:"photo",media_url_https:"https://pbs.twimg.com/media/Fphoto.jpg"},
                $r[4]={id_str:"32",type:"video",media_url_https:"https://pbs.twimg.com/ext_tw_video_thumb/32/thumb.jpg",video_info:$r[5]={variants:$r[6]=[
                    $r[7]={bitrate:632000,content_type:"video/mp4",url:"https://video.twimg.com/ext_tw_video/32/low.mp4"},
                    $r[8]={bitrate:2176000,content_type:"video/mp4",url:"https://video.twimg.com/ext_tw_video/32/high.mp4"}]}}]}}</script>"""),
            listOf("https://pbs.twimg.com/media/Fphoto.jpg?name=orig" to null,
                "https://pbs.twimg.com/ext_tw_video_thumb/32/thumb.jpg" to "https://video.twimg.com/ext_tw_video/32/high.mp4")),
        // A page of typed records: the post's own media are those it refers to, not a reply's; its views
        // record, nested before its type, does not stand in for it.
        Case("https://x.com/someone/status/17",
            html(body = """<script>window.__data={$r[1]={__id:"Tweet:17",rest_id:"17",views:$r[2]={__id:"Tweet:17:views",count:"5",__typename:"ViewCountInfo"},
                media_entities2:$r[3]={__refs:$r[4]=["Media:41","Media:43"]},__typename:"Tweet"},
                $r[5]={__id:"Media:41",id_str:"41",type:"photo",media_url_https:"https://pbs.twimg.com/media/Fone.jpg",__typename:"ApiMediaEntity"},
                $r[6]={__id:"Media:42",id_str:"42",type:"photo",media_url_https:"https://pbs.twimg.com/media/Freply.jpg",__typename:"ApiMediaEntity"},
                $r[7]={__id:"Media:43",id_str:"43",type:"photo",media_url_https:"https://pbs.twimg.com/media/Ftwo.jpg",__typename:"ApiMediaEntity"}}</script>"""),
            listOf("https://pbs.twimg.com/media/Fone.jpg?name=orig" to null, "https://pbs.twimg.com/media/Ftwo.jpg?name=orig" to null)),
        Case("https://www.pinterest.com/pin/987654321/",
            html(body = """<script data-relay-completed-request="true">window.__PWS_RELAY_REGISTER_COMPLETED_REQUEST__("pin", {"data":{"v3GetPinQuery":{"data":{"entityId":"987654321","storyPinData":{"pages":[
                {"blocks":[{"__typename":"StoryPinImageBlock","imageSpec_orig":{"url":"https://i.pinimg.com/originals/aa/p1.jpg"}}]},
                {"blocks":[{"__typename":"StoryPinVideoBlock","videoDataV2":{"videoList":{"V_EXP7":{"url":"https://v1.pinimg.com/videos/p2.mp4","thumbnail":"https://i.pinimg.com/videos/thumbnails/p2.jpg"}}}}]}]}}}}});</script>"""),
            listOf("https://i.pinimg.com/originals/aa/p1.jpg" to null, "https://i.pinimg.com/videos/thumbnails/p2.jpg" to "https://v1.pinimg.com/videos/p2.mp4")),
        Case("https://www.threads.net/@someone/post/DThr123",
            html(head = "<meta property=\"al:ios:url\" content=\"barcelona://media?shortcode=DThr123\">",
                body = json("""{"require":[{"post":{"code":"DThr123","media_type":8,"carousel_media":[
                    {"media_type":1,"image_versions2":{"candidates":[{"url":"https://scontent.cdninstagram.com/t1.jpg"}]}},
                    {"media_type":2,"image_versions2":{"candidates":[{"url":"https://scontent.cdninstagram.com/t2.jpg"}]},"video_versions":[{"url":"https://scontent.cdninstagram.com/t2.mp4"}]}]}}]}""")),
            listOf("https://scontent.cdninstagram.com/t1.jpg" to null, "https://scontent.cdninstagram.com/t2.jpg" to "https://scontent.cdninstagram.com/t2.mp4")),
        // Reddit's rendered page is read by a script that returns the post's media elements.
        Case("https://www.reddit.com/r/pics/comments/abc123/two_photos/",
            """{"url":"https://www.reddit.com/r/pics/comments/abc123/two_photos/","post":{"id":"t3_abc123"},"media":[
                {"tag":"IMG","attrs":{"src":"https://i.redd.it/r1.jpg"},"src":"https://i.redd.it/r1.jpg"},
                {"tag":"IMG","attrs":{"src":"https://styles.redditmedia.com/icon.png","width":"24","height":"24"},"src":""},
                {"tag":"IMG","attrs":{"src":"https://i.redd.it/r2.jpg"},"src":"https://i.redd.it/r2.jpg"}]}""",
            listOf("https://i.redd.it/r1.jpg" to null, "https://i.redd.it/r2.jpg" to null)),
    )


    @Test
    fun eachPlatformsLinkOpensTheSelectorWithThePostsMedia() {
        // Reddit's first request (its post JSON, over https) is refused by a local proxy, so it fails here as
        // offline and no site is reached; the rendered-page fallback then starts.
        val proxy = MockWebServer()
        // Every request, including the CONNECT that would open an HTTPS tunnel, gets 403, so no
        // tunnel opens.
        proxy.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(403)
        }
        proxy.start()
        // These standard JVM properties send HTTPS connections through the proxy for clients that
        // use the default proxy selection.
        System.setProperty("https.proxyHost", proxy.hostName)
        System.setProperty("https.proxyPort", proxy.port.toString())
        // The finally clears the properties and stops the server even when an assertion fails, so
        // later tests are not routed through a closed proxy.
        try {
            // One activity serves every case; each case clears the tracked slot first and closes
            // its selector last.
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val home = activity.supportFragmentManager.findFragmentByTag("home") as HomeFragment
            for (case in cases) {
                HomeFindTest.TrackedWebView.loaded = null
                home.requireView().findViewById<EditText>(R.id.et_link).setText(case.link)
                home.requireView().findViewById<Button>(R.id.btn_find).performClick()

                waitFor("the page of ${case.link}") { HomeFindTest.TrackedWebView.loaded != null }
                val page = HomeFindTest.TrackedWebView.loaded!!
                assertEquals(case.link, page.lastLoadedUrl)
                page.webViewClient.onPageStarted(page.webView, case.link, null)
                page.webViewClient.onPageFinished(page.webView, case.link)
                waitFor("the page read of ${case.link}") { page.lastEvaluatedJavascriptCallback != null }
                // The page text is quoted as a JSON string literal, the form a string result of
                // evaluateJavascript takes; for Reddit it is the script's own JSON result, not
                // HTML.
                page.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(case.page))

                waitFor("the media selector for ${case.link}") { home.childFragmentManager.findFragmentByTag("media_selector") != null }
                val selector = home.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
                // The link is the assertion message, so a failure names its case.
                assertEquals(case.link, case.media, selector.postModel.mediaModels.map { it.imageUrl to it.videoUrl })
                assertEquals(case.media.size, selector.binding!!.rvMedia.adapter!!.itemCount)
                // dismissNow removes the selector at once, so the next case's wait cannot find
                // this one still tagged media_selector.
                selector.dismissNow()
            }
            // takeRequest returns the recorded requests in arrival order; their request lines show
            // which tunnels were asked for.
            val tunnels = List(proxy.requestCount) { proxy.takeRequest().requestLine }
            // A CONNECT to Reddit's host on port 443 shows the direct request was made and
            // refused, not skipped.
            assertEquals(tunnels.toString(), true, "CONNECT www.reddit.com:443 HTTP/1.1" in tunnels)
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
            proxy.shutdown()
        }
    }
}
