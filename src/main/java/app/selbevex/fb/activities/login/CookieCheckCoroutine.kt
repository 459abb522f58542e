/*
 * Runs as a coroutine body that never suspends and always returns Unit. A check launched for an
 * older request, or arriving after the login finished, does nothing, because its captured
 * requestId must still equal the activity's.
 */
package app.selbevex.fb.activities.login

import android.webkit.CookieManager
import gb.CookieUtils
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import platforms.Platform

/**
 * Completes the login when the page's inspection result, for the request it answers, reports a
 * ready page and the URL's cookies hold the platform's session.
 */
class CookieCheckCoroutine(
    private val requestId: Int,
    private val activity: SocialLoginActivity,
    private val url: String,
    private val state: String?,
    private val completion: Continuation<Unit>?,
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        if (requestId != activity.requestId || activity.loginDone) return Unit
        val domain = activity.platformDomain()
        // A URL with no cookies reads as an empty string, which holds no session.
        val cookies = CookieManager.getInstance().getCookie(url).orEmpty()
        // An unparsable result, the literal "null" included, counts as not ready.
        val result = runCatching { JSONObject(state ?: "null") }.getOrNull()
        // Both halves are needed. For example, a state of {"ready":true} while the cookies lack
        // the session leaves the login unfinished.
        if (result?.optBoolean("ready") == true && CookieUtils.hasSessionCookie(domain, cookies)) {
            // Only Instagram reports a username, and an empty string becomes null.
            val username = if (domain == Platform.INSTAGRAM) result.optString("username").takeIf { it.isNotEmpty() } else null
            activity.finishWithSuccess(username)
        }
        return Unit
    }
}
