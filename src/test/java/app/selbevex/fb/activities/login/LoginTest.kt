/*
 * Robolectric tests that drive LoginActivity and SocialLoginActivity through their WebView by
 * calling the registered WebViewClient callbacks by hand. After each finished page, the test
 * answers the page-inspection JavaScript callback with a JSON string describing the page. It then
 * idles the main looper so the activity's posted reactions run. Session cookies are written
 * straight into the process-wide CookieManager. The assertions check the next loaded URL, whether
 * the activity finishes with RESULT_OK, toasts, and the cookie string stored under "cookies" in
 * the "fb_saver_prefs" preferences.
 */
package app.selbevex.fb.activities.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.selbevex.fb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
    /**
     * The CookieManager is a process-wide singleton, so cookies set here are the same ones the
     * activity's WebView session reads.
     */
    private val cookies = CookieManager.getInstance()

    /**
     * Cookies would otherwise carry over between tests through the shared CookieManager; no
     * completion callback is needed.
     */
    @Before
    fun clearCookies() = cookies.removeAllCookies(null)

    /**
     * Runs every task queued on the main looper, so work the activity posts from a callback has
     * happened before the test reads its effects.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The last URL loads through the client the code registers, and the inspection script answers [page]. */
    private fun pageAnswers(view: WebView, page: String) {
        val web = shadowOf(view)
        // Both client callbacks get the URL the activity itself last loaded, so its checks see its
        // own navigation.
        web.webViewClient.onPageStarted(view, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        idle()
        // The idle above lets the activity evaluate its script; answering the newest callback
        // stands in for the page's reply.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(page)
        idle()
    }

    private fun startFacebookLogin(): Pair<LoginActivity, WebView> {
        // The start URL is a checkpoint page and the return URL is the saved page; the test
        // expects the first load to be the start URL.
        val intent = LoginActivity.createIntent(context, "https://www.facebook.com/checkpoint/", "https://www.facebook.com/saved/")
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        idle()
        val web = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("https://www.facebook.com/checkpoint/", shadowOf(web).lastLoadedUrl)
        return activity to web
    }

    @Test
    fun facebookSessionCookiesAreSavedAndLoginFinishesOk() {
        val (activity, web) = startFacebookLogin()
        // Both session cookies exist before any page answers, so the first check already sees a
        // logged-in session.
        cookies.setCookie("https://www.facebook.com/", "c_user=100; Domain=.facebook.com; Path=/")
        cookies.setCookie("https://www.facebook.com/", "xs=abc; Domain=.facebook.com; Path=/")

        // An account action first passes through its return URL, then finishes there.
        pageAnswers(web, """{"url":"https://www.facebook.com/","ready":true}""")
        assertEquals("https://www.facebook.com/saved/", shadowOf(web).lastLoadedUrl)
        assertFalse(activity.isFinishing)
        pageAnswers(web, """{"url":"https://www.facebook.com/saved/","ready":true}""")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The !! fails the test when nothing was saved, and the assert message prints the stored
        // string.
        val saved = prefs.getString("cookies", null)!!
        assertTrue(saved, saved.contains("c_user=100") && saved.contains("xs=abc"))
    }

    @Test
    fun aCheckCutOffByTheNextPageLeavesDoneWorking() {
        val (activity, web) = startFacebookLogin()
        val view = shadowOf(web)
        // The check for the first page is started by hand, and its callback is captured before the
        // next page begins.
        view.webViewClient.onPageStarted(web, view.lastLoadedUrl, null)
        view.webViewClient.onPageFinished(web, view.lastLoadedUrl)
        val cutOff = view.lastEvaluatedJavascriptCallback
        // The next page starts before the check answers; its late answer is dropped.
        val next = "https://www.facebook.com/login/"
        view.webViewClient.onPageStarted(web, next, null)
        cutOff.onReceiveValue("""{"url":"https://www.facebook.com/checkpoint/","ready":true}""")
        view.webViewClient.onPageFinished(web, next)
        // The new page answers before any session cookie exists, so nothing finishes yet.
        view.lastEvaluatedJavascriptCallback.onReceiveValue("""{"url":"$next","ready":true}""")
        idle()

        // Logged in on that page, Done goes on to the return URL and finishes there.
        cookies.setCookie("https://www.facebook.com/", "c_user=100; Domain=.facebook.com; Path=/")
        cookies.setCookie("https://www.facebook.com/", "xs=abc; Domain=.facebook.com; Path=/")
        // Clicks the menu item with id 1, the Done action, which starts a fresh page check
        // answered on the next line.
        shadowOf(activity).clickMenuItem(1)
        view.lastEvaluatedJavascriptCallback.onReceiveValue("""{"url":"$next","ready":true}""")
        idle()
        // Done with a session does not finish at once; it first loads the return URL.
        assertEquals("https://www.facebook.com/saved/", view.lastLoadedUrl)
        pageAnswers(web, """{"url":"https://www.facebook.com/saved/","ready":true}""")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(prefs.getString("cookies", null)!!.contains("c_user=100"))
    }

    @Test
    fun blockedPageDropsTheSavedCookiesAndDoneSaysIncomplete() {
        // commit() writes synchronously, so the stored cookies exist before the activity starts
        // and their removal can be asserted.
        prefs.edit().putString("cookies", "c_user=100; xs=abc").commit()
        val (activity, web) = startFacebookLogin()
        // The blocked answer is the start checkpoint URL with hasPassword set.
        val blocked = """{"url":"https://www.facebook.com/checkpoint/","ready":true,"hasPassword":true}"""

        pageAnswers(web, blocked)
        assertNull(prefs.getString("cookies", null))
        assertFalse(activity.isFinishing)

        shadowOf(activity).clickMenuItem(1)
        // Done's own check receives the same blocked answer, which leads to the incomplete toast
        // instead of a result.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(blocked)
        idle()
        assertEquals(activity.getString(R.string.facebook_action_incomplete), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun xSessionCookiesFinishTheSocialLoginOk() {
        // The platform extra "x" makes the activity open the x.com login flow.
        val intent = Intent(context, SocialLoginActivity::class.java).putExtra("social_login_platform", "x")
        val controller = Robolectric.buildActivity(SocialLoginActivity::class.java, intent).setup()
        idle()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(R.id.web_view)
        assertEquals("https://x.com/i/flow/login", shadowOf(web).lastLoadedUrl)
        cookies.setCookie("https://x.com/", "auth_token=t1; Domain=.x.com; Path=/")
        cookies.setCookie("https://x.com/", "ct0=c1; Domain=.x.com; Path=/")

        // The login page fails to load; the next page (after back) loads normally and completes the login.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://x.com/i/flow/login")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The error argument is null; only the request is passed to the client.
        shadowOf(web).webViewClient.onReceivedError(web, mainFrame, null)
        pageAnswers(web, """{"url":"https://x.com/home","ready":true}""")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The default false makes a missing success extra fail the test.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("social_login_success", false))
    }
}
