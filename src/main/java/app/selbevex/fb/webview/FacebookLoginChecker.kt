package app.selbevex.fb.webview

import config.LoginExclusions
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

/** Facebook web login page URL/body detection for WebView flows. */
object FacebookLoginChecker {

    /**
     * If the WebView is already on a parseable, non-excluded Facebook HTTPS URL, that URL's
     * normalized form is kept. Otherwise the login page gets a next parameter holding returnUrl. A
     * non-Facebook returnUrl becomes the Facebook home page instead, so next never points off
     * Facebook.
     */
    fun buildLoginUrl(currentUrl: String?, returnUrl: String): String {
        val parsedUrl = currentUrl?.toHttpUrlOrNull()
        if (currentUrl != null && isFacebookUrl(currentUrl) && parsedUrl != null && !LoginExclusions.isExcludedUrl(currentUrl)) {
            return parsedUrl.toString()
        }

        val loginUrl = "https://www.facebook.com/login".toHttpUrlOrNull()!!

        return loginUrl.newBuilder()
            .addQueryParameter("next", if (isFacebookUrl(returnUrl)) returnUrl else "https://www.facebook.com/")
            .build()
            .toString()
    }

    /**
     * Wraps the value in brackets and parses it as a one-element JSON array, so a quoted input
     * such as "abc" (quotes included) yields abc with its escapes resolved. Null, blank or literal
     * null input returns null, and so does any parse failure instead of throwing.
     */
    fun unquoteJsonString(value: String?): String? {
        if (value == null || value.isBlank() || value == "null") return null
        return try {
            JSONArray("[$value]").getString(0)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Any substring hit counts. Lowercasing only affects the Latin phrases, so "Security Check
     * required" matches, and the Chinese entries match as written.
     */
    fun containsLockedPhrase(text: String): Boolean {
        val lowerText = text.lowercase()
        return lockedPhrases.any(lowerText::contains)
    }

    /**
     * The leading dot in the suffix test means a host such as notfacebook.com fails. Null,
     * unparseable and non-HTTPS input all return false.
     */
    fun isFacebookUrl(url: String?): Boolean {
        val httpUrl = url?.toHttpUrlOrNull() ?: return false
        val host = httpUrl.host
        return httpUrl.scheme == "https" && (host == "facebook.com" || host.endsWith(".facebook.com"))
    }

    fun isLoginPath(url: String?): Boolean {
        if (url == null || !isFacebookUrl(url) || LoginExclusions.isExcludedUrl(url)) return false
        val path = url.toHttpUrlOrNull()?.encodedPath.orEmpty().lowercase()
        // The lowercased path must equal an entry, continue it with a further segment, or add
        // .php. So /checkpoint/123 and /login.php match, while /loginhelp does not.
        return loginPaths.any { login ->
            path == login || path.startsWith("$login/") || path == "$login.php"
        }
    }

    /**
     * Reads the object built by pageInspectionScript, where missing keys read as empty or false.
     * Any single signal, from URL, field flags or title and heading text, is enough to block.
     */
    fun isBlockedPage(page: JSONObject): Boolean {
        if (isLoginPath(page.optString("url"))
            || page.optBoolean("hasPassword")
            || page.optBoolean("hasCaptcha")
            || page.optBoolean("hasVerificationCode")
            || containsLockedPhrase(page.optString("title"))
            || containsLockedPhrase(page.optString("heading"))
        ) {
            return true
        }

        // Entries are form action URLs, so a visible form that posts to a login path blocks the
        // page even when the page URL itself does not.
        val forms = page.optJSONArray("forms") ?: return false
        for (index in 0 until forms.length()) {
            if (isLoginPath(forms.optString(index))) return true
        }
        return false
    }

    /**
     * Kept lowercase with a leading slash because they are compared against lowercased encoded
     * paths.
     */
    val loginPaths = listOf(
        "/login", "/checkpoint", "/challenge", "/two_step_verification", "/two_factor",
        "/recover", "/confirmidentity", "/confirmemail", "/locked", "/captcha",
        "/consent", "/privacy/consent", "/auth_platform", "/password/change",
        "/security/checkup", "/confirm", "/cookie/consent",
    )

    val lockedPhrases = listOf(
        "account has been locked", "account is locked", "account temporarily locked",
        "confirm your identity", "security check", "temporarily blocked",
        "confirm it’s you", "confirm it's you", "two-factor authentication", "enter the security code",
        "账号已锁定", "账户已锁定",
        "帳號已鎖定", "帳戶已鎖定",
        "确认你的身份", "確認你的身分",
        "安全验证", "安全驗證", "驗證你的身分",
    )

    /**
     * Runs in the page and returns a plain object whose keys match what isBlockedPage reads, plus
     * contentType, isDataResponse and ready. Elements count only when they have layout boxes.
     * isDataResponse is true for non-HTML content types or a body that is a lone PRE starting with
     * for(;;);. ready requires parsing past loading and a non-empty body.
     */
    const val pageInspectionScript = """(function() {
    const visible = function(el) { return el.getClientRects().length > 0; };
    const onlyChild = document.body && document.body.children.length === 1 ? document.body.firstElementChild : null;
    const dataPrefix = onlyChild && onlyChild.tagName === 'PRE' ?
        (onlyChild.textContent || '').trimStart().slice(0, 80) : '';
    return {
        url: location.href,
        contentType: document.contentType,
        isDataResponse: (!!document.contentType &&
            !/^(text\/html|application\/xhtml\+xml)$/i.test(document.contentType)) ||
            /^for\s*\(\s*;\s*;\s*\)\s*;/.test(dataPrefix),
        ready: document.readyState !== 'loading' && !!document.body && document.body.children.length > 0,
        title: document.title,
        heading: Array.from(document.querySelectorAll('h1, [role="heading"][aria-level="1"], [role="dialog"] [role="heading"], [role="dialog"] h2'))
            .filter(visible).map(function(el) { return el.textContent || ''; }).join(' '),
        forms: Array.from(document.forms).filter(visible).map(function(form) { return form.action; }),
        hasPassword: Array.from(document.querySelectorAll('input[type="password"]')).some(visible),
        hasCaptcha: Array.from(document.querySelectorAll('iframe[src*="captcha"], iframe[src*="arkoselabs"], iframe[src*="challenges.cloudflare.com"], input[name*="captcha"]')).some(visible),
        hasVerificationCode: Array.from(document.querySelectorAll('input[autocomplete="one-time-code"], input[name="verification_code"], input[name="challenge_response"]')).some(visible)
    };
})();"""
}
