package app.instagram.auth

import android.content.Context
import android.webkit.CookieManager
import gb.CookieUtils
import platforms.Platform

/**
 * Static session management for Instagram cookies and auth state.
 */
object InstagramSession {

    @Synchronized
    fun saveSession(context: Context, cookie: String, viewer: InstagramViewer?) {
        val authPrefs = context.applicationContext.getSharedPreferences("instagram_auth", Context.MODE_PRIVATE)
        val previousCookie = authPrefs.getString("cookie", null).orEmpty()
        val hasSessionCookie = CookieUtils.hasSessionCookie(Platform.INSTAGRAM, cookie)
        // An empty or keyless cookie gives a null key, which counts as a different session, so a
        // first save clears any stored account.
        val sameSession = sessionKey(cookie)?.let { it == sessionKey(previousCookie) } ?: false

        val editor = authPrefs.edit().putString("cookie", cookie)
        if (!hasSessionCookie || !sameSession) {
            editor.remove("username")
                .remove("user_id")
        }

        // The viewer is stored only when the cookie has no ds_user_id or its ds_user_id equals the
        // viewer id; ds_user_id=42 with viewer id 7 leaves the account fields cleared or
        // unchanged.
        if (hasSessionCookie && viewer != null && InstagramUrls.isValidUsername(viewer.username) &&
            (getDsUserId(cookie) == null || getDsUserId(cookie) == viewer.id)
        ) {
            editor.putString("username", viewer.username)
                .putString("user_id", viewer.id)
        }
        editor.apply()
    }

    fun isLoggedIn(context: Context): Boolean =
        CookieUtils.hasSessionCookie(Platform.INSTAGRAM, getStoredCookie(context).orEmpty())

    fun getStoredUsername(context: Context): String? {
        if (!isLoggedIn(context)) {
            return null
        }
        val authPrefs = context.applicationContext.getSharedPreferences("instagram_auth", Context.MODE_PRIVATE)
        return authPrefs.getString("username", null)?.takeIf { InstagramUrls.isValidUsername(it) }
    }

    fun getStoredCookie(context: Context): String? {
        val authPrefs = context.applicationContext.getSharedPreferences("instagram_auth", Context.MODE_PRIVATE)
        return authPrefs.getString("cookie", null)?.takeIf { it.isNotBlank() }
    }

    fun clearLegacyHostCookies(context: Context) {
        val cookieManager = CookieManager.getInstance()
        // Nothing is cleaned unless the bare instagram.com host also has cookies.
        if (cookieManager.getCookie("https://instagram.com/").orEmpty().isBlank()) {
            return
        }
        val legacyCookieHeader = cookieManager.getCookie("https://www.instagram.com/").orEmpty()
        if (legacyCookieHeader.isBlank()) {
            return
        }

        val authPrefs = context.applicationContext.getSharedPreferences("instagram_auth", Context.MODE_PRIVATE)
        val cookieNames = legacyCookieHeader
            .splitToSequence(';')
            .map { it.trim().substringBefore('=').trim() }
            .filter(String::isNotBlank)
            .toList()
        val hasDuplicates = cookieNames.size != cookieNames.distinct().size
        val alreadyCleaned = authPrefs.getBoolean("legacy_host_cookies_cleaned", false)
        // Run once, and again whenever duplicate cookie names show up
        if (alreadyCleaned && !hasDuplicates) {
            return
        }

        // Each name is expired with Max-Age=0 and no Domain attribute, so only the www host-level
        // copies are targeted.
        cookieNames.distinct().forEach { name ->
            cookieManager.setCookie("https://www.instagram.com/", "$name=; Max-Age=0; Path=/; Secure")
        }
        cookieManager.flush()

        if (!alreadyCleaned) {
            authPrefs.edit().putBoolean("legacy_host_cookies_cleaned", true).apply()
        }
    }

    fun applyCookies(context: Context, cookie: String) {
        clearLegacyHostCookies(context)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        val host = "https://www.instagram.com/"
        val existingCookie = cookieManager.getCookie(host).orEmpty()
        val storedDsUserId = getDsUserId(cookie)
        val hasWebCookies = CookieUtils.hasSessionCookie(Platform.INSTAGRAM, existingCookie)
        // Replacement needs a ds_user_id in the stored cookie: stored 42 against WebView 99
        // rewrites, while a stored cookie without ds_user_id writes only when the WebView lacks a
        // session cookie.
        val shouldReplaceCookies = storedDsUserId != null && storedDsUserId != getDsUserId(existingCookie)
        if (!hasWebCookies || shouldReplaceCookies) {
            cookie.split(';').map(String::trim).filter { '=' in it }.forEach { cookiePart ->
                cookieManager.setCookie(host, "$cookiePart; Domain=.instagram.com; Path=/; Secure")
            }
        }
    }

    fun getDsUserId(cookie: String): String? = findCookieValue(cookie, "ds_user_id")

    /**
     * The prefixes keep a ds_user_id key from ever equalling a sessionid key.
     */
    fun sessionKey(cookie: String): String? = getDsUserId(cookie)?.let { "user:$it" }
        ?: findCookieValue(cookie, "sessionid")?.let { "session:$it" }

    /**
     * Matches the name exactly, takes the first occurrence and returns everything after its first
     * '='; "a=1; ds_user_id=42" gives 42 for ds_user_id, and a blank value gives null.
     */
    fun findCookieValue(cookie: String, name: String): String? {
        return cookie.split(';')
            .map(String::trim)
            .firstOrNull { it.substringBefore('=') == name && '=' in it }
            ?.substringAfter('=')
            ?.takeIf(String::isNotBlank)
    }
}
