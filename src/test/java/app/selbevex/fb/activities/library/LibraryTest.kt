/*
 * Exercises the Library tab, where a platform bar over Instagram, X and Facebook switches a screen
 * holding a two-page pager of tabs. Helpers open the app on a platform, find the platform screen
 * and its pages by ViewPager2's fragment tags, and flip to the second tab. Each test stores a
 * session in shared preferences, then feeds the page's WebView what the site would send. Page
 * reads come through evaluateJavascript callbacks, X timeline responses through the registered
 * NetworkHookBridge, and saved-posts responses through web message listeners captured by the
 * CurrentWebViewCompat shadow. The lists are then checked, along with what a tapped row opens.
 */
package app.selbevex.fb.activities.library

import app.selbevex.fb.waitFor
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.RuntimeEnvironment
import app.network.NetworkHookBridge
import app.selbevex.fb.R
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.home.HomeFindTest
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.login.SocialLoginActivity
import app.selbevex.fb.activities.main.MainActivity
import app.scroll.ContentAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import mediaselector.MediaSelectorDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    /** A current WebView: the script and message features answer yes, and what the app adds with them is kept. */
    @Implements(WebViewFeature::class)
    class CurrentWebViewFeature {
        companion object {
            @JvmStatic @Implementation
            fun isFeatureSupported(feature: String) =
                feature == WebViewFeature.DOCUMENT_START_SCRIPT || feature == WebViewFeature.WEB_MESSAGE_LISTENER
        }
    }

    @Implements(WebViewCompat::class)
    class CurrentWebViewCompat {
        companion object {
            /**
             * The most recent document-start script; the saved-posts tests read the page token out
             * of it.
             */
            var script: String? = null
            /**
             * Keyed by the name the app registers each listener under, so a test can post a
             * message as the page would.
             */
            val listeners = mutableMapOf<String, WebViewCompat.WebMessageListener>()

            @JvmStatic @Implementation
            fun addDocumentStartJavaScript(webView: WebView, script: String, origins: Set<String>): ScriptHandler {
                this.script = script
                // The returned handler's remove does nothing, so the recorded script stays in
                // place.
                return ScriptHandler { }
            }

            @JvmStatic @Implementation
            fun addWebMessageListener(webView: WebView, name: String, origins: Set<String>, listener: WebViewCompat.WebMessageListener) {
                listeners[name] = listener
            }

            @JvmStatic @Implementation
            fun removeWebMessageListener(webView: WebView, name: String) {
                // Removing by name lets a later page register again under the same name.
                listeners.remove(name)
            }
        }
    }

    /**
     * Runs the tasks already due on the main looper, such as pending fragment transactions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app on the Library tab with [platformId] picked in the platform bar. */
    private fun openLibrary(platformId: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_fb
        idle()
        activity.findViewById<RadioGroup>(R.id.library_platform_selector).check(platformId)
        idle()
        return activity
    }

    /**
     * The Library fragment is found by its tag, and the current platform screen is whatever
     * fragment sits in library_platform_host.
     */
    private fun platformScreen(activity: MainActivity): PlatformLibraryFragment =
        activity.supportFragmentManager.findFragmentByTag("library")!!
            .childFragmentManager.findFragmentById(R.id.library_platform_host) as PlatformLibraryFragment

    /**
     * ViewPager2's fragment adapter tags each page "f" followed by its item id, which is its
     * position here; a page not yet created makes the !! throw.
     */
    private fun page(screen: PlatformLibraryFragment, index: Int): Fragment =
        screen.childFragmentManager.findFragmentByTag("f$index")!!

    /** Starts the Library on X with a saved X session of account 42. */
    private fun openSignedInX(): MainActivity {
        // twid=u%3D42 percent-decodes to u=42, account 42; the same cookie is put in the WebView's
        // cookie store so the page sees the session too.
        RuntimeEnvironment.getApplication().getSharedPreferences("x_auth", 0).edit().putString("cookie", "auth_token=t; ct0=c; twid=u%3D42").commit()
        CookieManager.getInstance().setCookie("https://x.com", "twid=u%3D42")
        return openLibrary(R.id.platform_x)
    }

    /** Turns the platform shown now to its second tab (Saved, Bookmarks) and returns that page. */
    private fun secondTab(activity: MainActivity): Fragment {
        val screen = platformScreen(activity)
        // Passing false skips the smooth scroll, so one idle is enough for the page to be created.
        screen.requireView().findViewById<ViewPager2>(R.id.library_pager).setCurrentItem(1, false)
        idle()
        return page(screen, 1)
    }

    @Test
    fun platformBarShowsEachPlatformsTabsAndPages() {
        // Each triple is a platform button, its tab titles in order and the classes of its two
        // pages.
        val platforms = listOf(
            Triple(R.id.platform_instagram, listOf("Stories", "Saved"), listOf(InstagramStoriesFragment::class, InstagramSavedFragment::class)),
            Triple(R.id.platform_x, listOf("Likes", "Bookmarks"), listOf(LikesTab::class, BookmarksTab::class)),
            Triple(R.id.platform_facebook, listOf("Stories", "Saved"), listOf(FbFragment::class, FacebookSavedFragment::class)),
        )
        // One activity is switched between platforms, so each switch must replace both the tabs
        // and the pages.
        val activity = openLibrary(R.id.platform_instagram)
        for ((platformId, titles, pages) in platforms) {
            activity.findViewById<RadioGroup>(R.id.library_platform_selector).check(platformId)
            idle()
            val screen = platformScreen(activity)
            val tabs = screen.requireView().findViewById<TabLayout>(R.id.library_tabs)
            assertEquals(titles, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
            // Both pages must exist at once, not only the one shown.
            assertEquals(pages, (0..1).map { page(screen, it)::class })
        }
    }

    @Test
    fun withoutSessionTheLoginPromptStartsThatPlatformsLogin() {
        // Facebook has its own login screen and no platform extra; Instagram and X share
        // SocialLoginActivity and differ only by social_login_platform.
        val logins = listOf(
            Triple(R.id.platform_facebook, LoginActivity::class.java, null),
            Triple(R.id.platform_instagram, SocialLoginActivity::class.java, "instagram"),
            Triple(R.id.platform_x, SocialLoginActivity::class.java, "x"),
        )
        for ((platformId, loginActivity, platformExtra) in logins) {
            // A fresh activity with no session stored, so the login prompt is visible.
            val activity = openLibrary(platformId)
            val prompt = platformScreen(activity).requireView()
            assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.library_login_container).visibility)
            prompt.findViewById<View>(R.id.library_login_button).performClick()
            idle()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(loginActivity.name, started.component!!.className)
            assertEquals(platformExtra, started.getStringExtra("social_login_platform"))
        }
        // On Facebook's Saved tab, login goes on to the saved page.
        val activity = openLibrary(R.id.platform_facebook)
        val screen = platformScreen(activity)
        // The Facebook screen is flipped to its Saved page before the prompt's button is pressed.
        screen.requireView().findViewById<ViewPager2>(R.id.library_pager).setCurrentItem(1, false)
        idle()
        screen.requireView().findViewById<View>(R.id.library_login_button).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        // Logging in from the Saved page carries the saved page as the place to return to.
        assertEquals("https://www.facebook.com/saved", started.getStringExtra("facebook_return_url"))
    }

    @Test
    fun xLikesFillFromTheHookedTimelineResponse() {
        val activity = openSignedInX()
        val screen = platformScreen(activity)
        // With a stored session the login prompt is hidden.
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.library_login_container).visibility)
        val likes = page(screen, 0) as LikesTab
        val webView = likes.webView!!
        val web = shadowOf(webView)
        // The Likes page starts on X's home page, not on the likes page.
        assertEquals("https://x.com/home", web.lastLoadedUrl)

        // The home page finishes: its readiness check, then the profile script finds the likes page.
        web.webViewClient.onPageFinished(webView, "https://x.com/home")
        // The readiness check's answer; after the idle, the next evaluated script is the profile
        // lookup.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("""{"ready":true,"url":"https://x.com/home"}""")
        idle()
        // The lookup's string result arrives JSON-quoted, and the app loads the URL it contains.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"https://x.com/me/likes\"")
        assertEquals("https://x.com/me/likes", web.lastLoadedUrl)

        // The page's own Likes request comes back through the hook.
        val tweet = JSONObject()
            .put("rest_id", "7")
            .put("legacy", JSONObject().put("full_text", "a liked post").put("extended_entities", JSONObject().put("media",
                JSONArray().put(JSONObject().put("type", "photo").put("media_url_https", "https://pbs.twimg.com/media/a.jpg")))))
        val entry = JSONObject().put("entryId", "tweet-7").put("content", JSONObject()
            .put("itemContent", JSONObject().put("tweet_results", JSONObject().put("result", tweet))))
        // A bottom cursor entry sits beside the tweet; it gives no row, so the list below holds
        // only 7.
        val cursor = JSONObject().put("entryId", "cursor-bottom-1").put("content", JSONObject().put("cursorType", "Bottom").put("value", "next"))
        val body = JSONObject().put("data", JSONObject().put("user", JSONObject().put("result", JSONObject()
            .put("timeline", JSONObject().put("timeline", JSONObject().put("instructions",
                JSONArray().put(JSONObject().put("type", "TimelineAddEntries").put("entries", JSONArray().put(entry).put(cursor)))))))))
        // The request's variables carry userId 42, the same account as the stored twid cookie.
        val variables = JSONObject().put("userId", "42").put("count", 20).toString()
        // The page reports its network traffic to the app through this JavaScript interface;
        // calling it directly stands in for the page's own Likes request.
        val bridge = web.getJavascriptInterface("FbNetworkBridge") as NetworkHookBridge
        // The URL has the shape of a GraphQL Likes call, its variables URL-encoded as JSON; the
        // 200 status and response body follow.
        bridge.onNetworkRequest(JSONObject()
            .put("url", "https://x.com/i/api/graphql/abc/Likes?variables=" + URLEncoder.encode(variables, "UTF-8"))
            .put("status", 200)
            .put("responseBody", body.toString())
            .toString())
        idle()

        val list = likes.requireView().findViewById<RecyclerView>(R.id.x_timeline_list)
        // Rows are keyed by the tweet's rest_id.
        assertEquals(listOf("7"), (list.adapter as LikesAdapter).items.map { it.id })

        // A row opens the media selector with the post's media.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        idle()
        // The selector opens as a child of the Likes page, with the photo's media_url_https as its
        // image.
        val selector = likes.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
        assertEquals(listOf("https://pbs.twimg.com/media/a.jpg"), selector.postModel.mediaModels.map { it.imageUrl })
    }

    @Test
    fun facebookStoriesFillFromThePageHtmlAndAStoryOpensItsMedia() {
        val context = RuntimeEnvironment.getApplication()
        // Facebook's session lives in its own preferences file, under cookies, unlike Instagram's
        // and X's cookie key.
        context.getSharedPreferences("fb_saver_prefs", 0).edit().putString("cookies", "c_user=1; xs=s").commit()
        val activity = openLibrary(R.id.platform_facebook)
        val stories = page(platformScreen(activity), 0) as FbFragment
        val webView = stories.webView!!
        val web = shadowOf(webView)
        // The Stories page starts at the Facebook home page.
        assertEquals("https://www.facebook.com", web.lastLoadedUrl)

        // The home page finishes; a second later its HTML is read for the stories tray.
        val owner = JSONObject().put("name", "Ann").put("profilePic", JSONObject().put("uri", "https://scontent.example/ann.jpg"))
        // One bucket, b1, with its owner's name and picture; the page info reports no next page.
        val tray = JSONObject().put("unified_stories_buckets", JSONObject()
            .put("edges", JSONArray().put(JSONObject().put("node", JSONObject().put("id", "b1").put("story_bucket_owner", owner))))
            .put("page_info", JSONObject().put("end_cursor", "c1").put("has_next_page", false)))
        // finishPage wraps the tray in a require array, as the page's JSON script.
        finishPage(web, webView, "https://www.facebook.com", JSONObject().put("require", JSONArray().put(tray)))
        val list = stories.requireView().findViewById<RecyclerView>(R.id.fb_recyclerView)
        // Rows are keyed by the bucket id.
        assertEquals(listOf("b1"), (list.adapter as ContentAdapter).items.map { it.id })

        // A story loads its page, whose bucket holds the story's photo and video.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        // Tapping the bucket loads its story page in the same WebView, built from the id: b1 gives
        // /stories/b1/.
        assertEquals("https://www.facebook.com/stories/b1/", web.lastLoadedUrl)
        // Each story edge carries one attachment's media.
        fun storyMedia(media: JSONObject) = JSONObject().put("node", JSONObject().put("attachments", JSONArray().put(JSONObject().put("media", media))))
        // A video's preview image becomes the item's image and its progressive URL the video.
        val video = JSONObject().put("previewImage", JSONObject().put("uri", "https://scontent.example/v.jpg"))
            .put("videoDeliveryResponseFragment", JSONObject().put("videoDeliveryResponseResult", JSONObject()
                .put("progressive_urls", JSONArray().put(JSONObject().put("progressive_url", "https://video.example/v.mp4")))))
        val bucket = JSONObject().put("bucket", JSONObject().put("unified_stories_with_notes", JSONObject().put("edges", JSONArray()
            .put(storyMedia(JSONObject().put("image", JSONObject().put("uri", "https://scontent.example/p.jpg"))))
            .put(storyMedia(video)))))
        finishPage(web, webView, "https://www.facebook.com/stories/b1/", bucket)
        val selector = stories.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
        // The photo comes first with no video, in the order of the edges.
        assertEquals(listOf("https://scontent.example/p.jpg" to null, "https://scontent.example/v.jpg" to "https://video.example/v.mp4"),
            selector.postModel.mediaModels.map { it.imageUrl to it.videoUrl })
    }

    /**
     * The tracked WebView shadow is added because a story is fetched in a WebView other than the
     * page's own, found through that shadow's slot.
     */
    @Test
    @Config(shadows = [HomeFindTest.TrackedWebView::class])
    fun instagramStoriesFillFromTheHomePageAndAStoryOpensItsMedia() {
        val context = RuntimeEnvironment.getApplication()
        // Besides the session cookie, ds_user_id names the viewer's account.
        context.getSharedPreferences("instagram_auth", 0).edit().putString("cookie", "sessionid=s; ds_user_id=42").commit()
        val activity = openLibrary(R.id.platform_instagram)
        val stories = page(platformScreen(activity), 0) as InstagramStoriesFragment
        val webView = stories.webView!!
        val web = shadowOf(webView)
        assertEquals("https://www.instagram.com/", web.lastLoadedUrl)

        // The home page finishes and its HTML carries the reels tray.
        web.webViewClient.onPageFinished(webView, "https://www.instagram.com/")
        // Advancing the looper 150 ms lets the HTML read be issued before it is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        val user = JSONObject().put("pk", "7").put("username", "ann").put("profile_pic_url", "https://cdn.example/ann.jpg")
        // The tray holds one user reel; its user's username, ann, is what the row shows as its
        // name.
        val tray = JSONObject().put("xdt_api__v1__feed__reels_tray", JSONObject()
            .put("tray", JSONArray().put(JSONObject().put("id", "7").put("reel_type", "user_reel").put("user", user))))
        web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(jsonPage(tray)))
        waitFor("the stories tray") { stories.adapter.items.isNotEmpty() }
        assertEquals(listOf("ann"), stories.adapter.items.map { it.name })

        // A story is fetched from its page, whose reel holds the story's media.
        val list = stories.requireView().findViewById<RecyclerView>(R.id.instagram_stories_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Cleared so the slot fills only with the story's own fetch.
        HomeFindTest.TrackedWebView.loaded = null
        list.getChildAt(0).performClick()
        waitFor("the story page to load") { HomeFindTest.TrackedWebView.loaded != null }
        val story = HomeFindTest.TrackedWebView.loaded!!
        // The story URL is built from the username: ann gives /stories/ann/.
        assertEquals("https://www.instagram.com/stories/ann/", story.lastLoadedUrl)
        story.webViewClient.onPageFinished(story.webView, story.lastLoadedUrl)
        waitFor("the page read") { story.lastEvaluatedJavascriptCallback != null }
        val item = JSONObject().put("image_versions2", JSONObject().put("candidates", JSONArray().put(JSONObject().put("url", "https://cdn.example/s.jpg"))))
            .put("video_versions", JSONArray().put(JSONObject().put("url", "https://cdn.example/s.mp4")))
        // The story's single item carries both an image candidate and a video version, so one item
        // with both is expected.
        val reels = JSONObject().put("xdt_api__v1__feed__reels_media", JSONObject().put("reels_media", JSONArray().put(JSONObject().put("items", JSONArray().put(item)))))
        story.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(jsonPage(reels)))
        waitFor("the media selector") { stories.childFragmentManager.findFragmentByTag("media_selector") != null }
        val selector = stories.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
        assertEquals(listOf("https://cdn.example/s.jpg" to "https://cdn.example/s.mp4"), selector.postModel.mediaModels.map { it.imageUrl to it.videoUrl })
    }

    /**
     * instrumentedPackages makes Robolectric instrument androidx.webkit, so the two shadows above
     * take effect on those library classes.
     */
    @Test
    @Config(shadows = [CurrentWebViewFeature::class, CurrentWebViewCompat::class], instrumentedPackages = ["androidx.webkit"])
    fun facebookSavedFillFromTheBridgedGraphqlResponseAndAPostOpens() {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("fb_saver_prefs", 0).edit().putString("cookies", "c_user=1; xs=s").commit()
        val activity = openLibrary(R.id.platform_facebook)
        // The Saved page is the second tab of the Facebook screen.
        val saved = secondTab(activity) as FacebookSavedFragment
        val webView = saved.webView!!
        assertEquals("https://www.facebook.com/saved", shadowOf(webView).lastLoadedUrl)
        // The injected script defines a token; the test copies it into the payload's
        // documentToken, as the page's own script would send it.
        val token = Regex("const token = \"([^\"]+)\";").find(CurrentWebViewCompat.script!!)!!.groupValues[1]

        // The page's saved-posts query comes back through the document-start script's bridge.
        fun save(id: String, savable: JSONObject) = JSONObject().put("node", JSONObject().put("__typename", "Save").put("id", id).put("savable", savable))
        // A link save: its permalink points outside Facebook and its category is LINK.
        val article = JSONObject().put("savable_permalink", "https://example.com/article").put("savable_default_category", "LINK")
            .put("savable_title", JSONObject().put("text", "An article")).put("savable_image", JSONObject().put("uri", "https://scontent.example/a.jpg"))
        // A post save with only a title and a Facebook permalink.
        val note = JSONObject().put("savable_permalink", "https://www.facebook.com/ann/posts/1").put("savable_default_category", "POST")
            .put("savable_title", JSONObject().put("text", "A note"))
        // The saved-posts answer: two edges in order and no next page.
        val body = JSONObject().put("data", JSONObject().put("viewer", JSONObject().put("all_saves", JSONObject()
            .put("edges", JSONArray().put(save("s1", article)).put(save("s2", note)))
            .put("page_info", JSONObject().put("has_next_page", false)))))
        // The payload mirrors a captured page request: URL, status, a form-encoded body naming the
        // Saves query, the response and the token.
        val payload = JSONObject().put("url", "https://www.facebook.com/api/graphql/").put("status", 200)
            .put("requestBody", "fb_api_req_friendly_name=Saves&variables=" + URLEncoder.encode("{\"count\":10}", "UTF-8"))
            .put("responseBody", body.toString()).put("documentToken", token)
            .put("requestHeaders", JSONObject()).put("responseHeaders", JSONObject())
        // The message arrives from Facebook's origin as the main frame, with a reply proxy that
        // does nothing.
        CurrentWebViewCompat.listeners["FacebookSavedBridge"]!!
            .onPostMessage(webView, WebMessageCompat(payload.toString()), Uri.parse("https://www.facebook.com"), true, replyProxy)
        waitFor("the saved posts") { saved.postAdapter.items.isNotEmpty() }
        // Items keep edge order and are keyed by the Save node ids.
        assertEquals(listOf("s1", "s2"), saved.postAdapter.items.map { (it as app.facebook.saved.FacebookSavedPost).id })

        // A link post opens in another app; a text post shows its text.
        val list = saved.requireView().findViewById<RecyclerView>(R.id.facebook_saved_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The LINK save opens its permalink with ACTION_VIEW in another app.
        list.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/article", opened.action to opened.dataString)
        list.getChildAt(1).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's message is the save's savable_title text.
        assertEquals("A note", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()

        // Instagram's Saved tab fills the same way from its saved-posts answer.
        context.getSharedPreferences("instagram_auth", 0).edit().putString("cookie", "sessionid=s; ds_user_id=42").commit()
        // The same activity switches to Instagram; its Saved page adds its own script, which
        // replaces the one CurrentWebViewCompat held.
        activity.findViewById<RadioGroup>(R.id.library_platform_selector).check(R.id.platform_instagram)
        idle()
        instagramSavedFillsFromTheBridge(secondTab(activity) as InstagramSavedFragment)
    }

    @Test
    @Config(shadows = [CurrentWebViewFeature::class, CurrentWebViewCompat::class], instrumentedPackages = ["androidx.webkit"])
    fun instagramSavedOpenedFirstReadsTheViewerFromTheHomePageAndGoesToTheProfile() {
        // The session as the login screen saves it: the cookie, no username yet.
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("instagram_auth", 0).edit().putString("cookie", "sessionid=s; ds_user_id=42").commit()
        // The Saved tab is the first Instagram page opened, with no username stored yet.
        val saved = secondTab(openLibrary(R.id.platform_instagram)) as InstagramSavedFragment
        val webView = saved.webView!!
        val web = shadowOf(webView)
        // With no username stored, the page starts at Instagram's home rather than at a profile.
        assertEquals("https://www.instagram.com/", web.lastLoadedUrl)

        // The home page finishes; its check passes, then its HTML is read and holds the viewer.
        val ready = """{"ready":true,"url":"https://www.instagram.com/"}"""
        web.webViewClient.onPageFinished(webView, "https://www.instagram.com/")
        // The first readiness answer follows the finish; after 150 ms the check runs again and is
        // answered once more, and only then is the page's HTML read.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(ready)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        web.lastEvaluatedJavascriptCallback.onReceiveValue(ready)
        assertEquals("document.documentElement.outerHTML", web.lastEvaluatedJavascript)
        // xdt_viewer's user gives id 42, matching ds_user_id, and the username ann.
        val viewer = JSONObject().put("xdt_viewer", JSONObject().put("user", JSONObject().put("id", "42").put("username", "ann")))
        web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(jsonPage(viewer)))
        // The username gives the profile path: ann gives /ann/.
        waitFor("the profile page") { web.lastLoadedUrl == "https://www.instagram.com/ann/" }
        // The username is also stored in the session preferences.
        assertEquals("ann", context.getSharedPreferences("instagram_auth", 0).getString("username", null))

        instagramSavedFillsFromTheBridge(saved)
    }

    @Test
    fun xBookmarksSessionExpiredOpensLoginAndReloadsAfterIt() {
        val activity = openSignedInX()
        val bookmarks = secondTab(activity) as BookmarksTab
        val web = shadowOf(bookmarks.webView!!)
        // The Bookmarks page loads X's bookmarks page directly.
        assertEquals("https://x.com/i/bookmarks", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("FbNetworkBridge") as NetworkHookBridge
        // Bookmarks requests carry no user id.
        val url = "https://x.com/i/api/graphql/abc/Bookmarks?variables=" + URLEncoder.encode("{\"count\":20}", "UTF-8")

        // The session expired: the timeline answers 401 and X's login opens, returning to the bookmarks.
        bridge.onNetworkRequest(JSONObject().put("url", url).put("status", 401).put("responseBody", "{}").toString())
        // The 401 status alone is what starts the login.
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SocialLoginActivity::class.java.name, started.component!!.className)
        // The login is told to return to the bookmarks page.
        assertEquals("https://x.com/i/bookmarks", started.getStringExtra("social_action_return_url"))

        // After the login the bookmarks reload and list.
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, Intent())
        idle()
        val tweet = JSONObject().put("rest_id", "8")
            .put("legacy", JSONObject().put("full_text", "a saved post").put("extended_entities", JSONObject().put("media",
                JSONArray().put(JSONObject().put("type", "photo").put("media_url_https", "https://pbs.twimg.com/media/b.jpg")))))
        val entry = JSONObject().put("entryId", "tweet-8").put("content", JSONObject()
            .put("itemContent", JSONObject().put("tweet_results", JSONObject().put("result", tweet))))
        // Unlike Likes, bookmark_timeline_v2 sits directly under data, with no user wrapper.
        val body = JSONObject().put("data", JSONObject().put("bookmark_timeline_v2", JSONObject().put("timeline", JSONObject()
            .put("instructions", JSONArray().put(JSONObject().put("type", "TimelineAddEntries").put("entries", JSONArray().put(entry)))))))
        // The same URL as the failed request, now with status 200 and a body.
        bridge.onNetworkRequest(JSONObject().put("url", url).put("status", 200).put("responseBody", body.toString()).toString())
        idle()
        val list = bookmarks.requireView().findViewById<RecyclerView>(R.id.x_timeline_list)
        // Bookmarks fill the same list view and adapter class as Likes.
        assertEquals(listOf("8"), (list.adapter as LikesAdapter).items.map { it.id })
    }

    /** The saved-posts answer of the page loaded now comes back through the bridge and fills the list. */
    private fun instagramSavedFillsFromTheBridge(saved: InstagramSavedFragment) {
        val token = Regex("const token = \"([^\"]+)\";").find(CurrentWebViewCompat.script!!)!!.groupValues[1]
        val media = JSONObject().put("pk", "9").put("code", "Cabc").put("media_type", 1)
            .put("image_versions2", JSONObject().put("candidates", JSONArray().put(JSONObject().put("url", "https://cdn.example/c.jpg"))))
        // The saved-posts endpoint with an empty request body; the response holds one media item
        // and more_available false.
        val payload = JSONObject().put("url", "https://www.instagram.com/api/v1/feed/saved/posts/").put("status", 200)
            .put("requestBody", "").put("documentToken", token)
            .put("responseBody", JSONObject().put("items", JSONArray().put(JSONObject().put("media", media))).put("more_available", false).toString())
        CurrentWebViewCompat.listeners["InstagramSavedBridge"]!!
            .onPostMessage(saved.webView!!, WebMessageCompat(payload.toString()), Uri.parse("https://www.instagram.com"), true, replyProxy)
        // Waits on itemCount, then reads the posts from the adapter's secondary list.
        waitFor("the Instagram saved posts") { saved.adapter.itemCount > 0 }
        // Posts are identified by their code, Cabc.
        assertEquals(listOf("Cabc"), (saved.adapter.secondary as List<*>).map { (it as app.instagram.auth.InstagramSavedPost).code })
    }

    /**
     * Messages and scripts sent back to the page are dropped; only the app's side is checked.
     */
    private val replyProxy = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) {}
        override fun postMessage(message: ByteArray) {}
        override fun executeJavaScript(script: String, callback: androidx.webkit.WebViewOutcomeReceiver<String, androidx.webkit.JavaScriptExecutionException>?) {}
    }

    /**
     * Wraps a JSON object as the page's only JSON script, the form the page-read tests return.
     */
    private fun jsonPage(script: JSONObject) =
        "<html><head><title>Page</title></head><body><script type=\"application/json\">$script</script></body></html>"


    /** Finishes [url] in the WebView and answers the page-HTML read with a page holding [script] as its JSON script. */
    private fun finishPage(web: ShadowWebView, webView: WebView, url: String, script: JSONObject) {
        // Advancing the looper a full second lets the HTML read be issued; the assertion makes
        // sure the callback answered next belongs to that read.
        web.webViewClient.onPageFinished(webView, url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(true, web.lastEvaluatedJavascript.contains("outerHTML"))
        web.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(jsonPage(script)))
        // Idling lets the app apply the answer before the caller checks the list.
        idle()
    }
}
