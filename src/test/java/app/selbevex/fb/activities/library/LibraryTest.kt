package app.selbevex.fb.activities.library

import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.RuntimeEnvironment
import app.network.NetworkHookBridge
import app.selbevex.fb.R
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.login.SocialLoginActivity
import app.selbevex.fb.activities.main.MainActivity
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
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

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

    private fun platformScreen(activity: MainActivity): LibraryFragment2 =
        activity.supportFragmentManager.findFragmentByTag("library")!!
            .childFragmentManager.findFragmentById(R.id.library_platform_host) as LibraryFragment2

    private fun page(screen: LibraryFragment2, index: Int): Fragment =
        screen.childFragmentManager.findFragmentByTag("f$index")!!

    @Test
    fun platformBarShowsEachPlatformsTabsAndPages() {
        val platforms = listOf(
            Triple(R.id.platform_instagram, listOf("Stories", "Saved"), listOf(InstagramStoriesFragment::class, BrowserFragment::class)),
            Triple(R.id.platform_x, listOf("Likes", "Bookmarks"), listOf(LikesTab::class, BookmarksTab::class)),
            Triple(R.id.platform_facebook, listOf("Stories", "Saved"), listOf(FbFragment::class, FacebookSavedFragment::class)),
        )
        val activity = openLibrary(R.id.platform_instagram)
        for ((platformId, titles, pages) in platforms) {
            activity.findViewById<RadioGroup>(R.id.library_platform_selector).check(platformId)
            idle()
            val screen = platformScreen(activity)
            val tabs = screen.requireView().findViewById<TabLayout>(R.id.library_tabs)
            assertEquals(titles, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
            assertEquals(pages, (0..1).map { page(screen, it)::class })
        }
    }

    @Test
    fun withoutSessionTheLoginPromptStartsThatPlatformsLogin() {
        val logins = listOf(
            Triple(R.id.platform_facebook, LoginActivity::class.java, null),
            Triple(R.id.platform_instagram, SocialLoginActivity::class.java, "instagram"),
            Triple(R.id.platform_x, SocialLoginActivity::class.java, "x"),
        )
        for ((platformId, loginActivity, platformExtra) in logins) {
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
        screen.requireView().findViewById<ViewPager2>(R.id.library_pager).setCurrentItem(1, false)
        idle()
        screen.requireView().findViewById<View>(R.id.library_login_button).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        assertEquals("https://www.facebook.com/saved", started.getStringExtra("facebook_return_url"))
    }

    @Test
    fun xLikesFillFromTheHookedTimelineResponse() {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("x_auth", 0).edit().putString("cookie", "auth_token=t; ct0=c; twid=u%3D42").commit()
        CookieManager.getInstance().setCookie("https://x.com", "twid=u%3D42")
        val activity = openLibrary(R.id.platform_x)
        val screen = platformScreen(activity)
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.library_login_container).visibility)
        val likes = page(screen, 0) as LikesTab
        val webView = likes.webView!!
        val web = shadowOf(webView)
        assertEquals("https://x.com/home", web.lastLoadedUrl)

        // The home page finishes: its readiness check, then the profile script finds the likes page.
        web.webViewClient.onPageFinished(webView, "https://x.com/home")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("""{"ready":true,"url":"https://x.com/home"}""")
        idle()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"https://x.com/me/likes\"")
        assertEquals("https://x.com/me/likes", web.lastLoadedUrl)

        // The page's own Likes request comes back through the hook.
        val tweet = JSONObject()
            .put("rest_id", "7")
            .put("legacy", JSONObject().put("full_text", "a liked post").put("extended_entities", JSONObject().put("media",
                JSONArray().put(JSONObject().put("type", "photo").put("media_url_https", "https://pbs.twimg.com/media/a.jpg")))))
        val entry = JSONObject().put("entryId", "tweet-7").put("content", JSONObject()
            .put("itemContent", JSONObject().put("tweet_results", JSONObject().put("result", tweet))))
        val cursor = JSONObject().put("entryId", "cursor-bottom-1").put("content", JSONObject().put("cursorType", "Bottom").put("value", "next"))
        val body = JSONObject().put("data", JSONObject().put("user", JSONObject().put("result", JSONObject()
            .put("timeline", JSONObject().put("timeline", JSONObject().put("instructions",
                JSONArray().put(JSONObject().put("type", "TimelineAddEntries").put("entries", JSONArray().put(entry).put(cursor)))))))))
        val variables = JSONObject().put("userId", "42").put("count", 20).toString()
        val bridge = web.getJavascriptInterface("FbNetworkBridge") as NetworkHookBridge
        bridge.onNetworkRequest(JSONObject()
            .put("url", "https://x.com/i/api/graphql/abc/Likes?variables=" + URLEncoder.encode(variables, "UTF-8"))
            .put("status", 200)
            .put("responseBody", body.toString())
            .toString())
        idle()

        val list = likes.requireView().findViewById<RecyclerView>(R.id.x_timeline_list)
        assertEquals(listOf("7"), (list.adapter as LikesAdapter).items.map { it.id })

        // A row opens the media selector with the post's media.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        idle()
        val selector = likes.childFragmentManager.findFragmentByTag("media_selector") as MediaSelectorDialog
        assertEquals(listOf("https://pbs.twimg.com/media/a.jpg"), selector.postModel.mediaModels.map { it.imageUrl })
    }
}
