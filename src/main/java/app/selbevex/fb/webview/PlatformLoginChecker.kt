/*
 * Decides whether a URL, a parsed page or a JSON error payload means one of the supported
 * platforms wants the user to log in or pass a checkpoint, and picks a browser-openable HTTPS URL
 * for that prompt. The URL checks all begin with isPlatformUrl, so non-HTTPS or off-platform URLs
 * never count. inspectPage turns static HTML into the keys that
 * FacebookLoginChecker.pageInspectionScript produces and hands them to isCheckpointPage.
 * extractChallengeUrl walks response JSON through findChallengeUrl and readChallengeUrl. Found
 * URLs pass through resolveLoginUrl, and unusable ones fall back to getLoginUrl.
 */
package app.selbevex.fb.webview

import config.LoginExclusions
import java.util.stream.Collectors
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import platforms.Platform

object PlatformLoginChecker {
    fun isPlatformUrl(platform: Platform, url: String?): Boolean {
        val httpUrl = url?.toHttpUrlOrNull() ?: return false
        val host = httpUrl.host
        if (httpUrl.scheme != "https") return false
        val domains = when (platform) {
            Platform.FACEBOOK -> listOf("facebook.com")
            Platform.INSTAGRAM -> listOf("instagram.com")
            Platform.TIKTOK -> listOf("tiktok.com")
            Platform.PINTEREST -> listOf("pinterest.com")
            Platform.X -> listOf("x.com", "twitter.com")
            Platform.REDDIT -> listOf("reddit.com")
            Platform.THREADS -> listOf("threads.com", "threads.net")
        }
        return domains.any { domain -> host == domain || host.endsWith(".$domain") }
    }

    /** Public HTTPS login URL for a platform. */
    fun getLoginUrl(platform: Platform): String =
        if (platform == Platform.INSTAGRAM) "https://www.instagram.com/accounts/login/"
        else if (platform == Platform.X) "https://x.com/i/flow/login"
        else when (platform) {
            Platform.FACEBOOK -> "https://www.facebook.com/"
            Platform.INSTAGRAM -> "https://www.instagram.com/"
            Platform.TIKTOK -> "https://www.tiktok.com/"
            Platform.PINTEREST -> "https://www.pinterest.com/"
            Platform.X -> "https://x.com/"
            Platform.REDDIT -> "https://www.reddit.com/"
            Platform.THREADS -> "https://www.threads.com/"
        }.let { base -> "${base}login/" }

    /**
     * Converts a mobile/API challenge URL into a user-openable web HTTPS URL.
     */
    fun resolveLoginUrl(platform: Platform, candidateUrl: String?): String {
        // A null or unparseable candidate yields the platform's generic login page.
        val parsedUrl = candidateUrl?.toHttpUrlOrNull()
            ?: return getLoginUrl(platform)
        val host = parsedUrl.host
        // Off-platform or excluded URLs also fall back. The path is not checked here, so callers
        // decide whether the URL is a challenge.
        if (!isPlatformUrl(platform, candidateUrl) || LoginExclusions.isExcludedUrl(candidateUrl)) return getLoginUrl(platform)
        return when {
            platform == Platform.INSTAGRAM && host != "www.instagram.com" ->
                parsedUrl.newBuilder().host("www.instagram.com").build().toString()
            platform == Platform.X && host in setOf("api.x.com", "api.twitter.com") ->
                parsedUrl.newBuilder().host("x.com").build().toString()
            else -> parsedUrl.toString()
        }
    }

    /** Parses the page HTML and returns a non-custom HTTPS login URL when the page is a checkpoint. */
    fun inspectPage(platform: Platform, url: String, html: String?): String? {
        // The HTML is parsed with url as its base, and null HTML parses as an empty document,
        // which still counts when the URL itself is a login path. Static markup has no layout, so
        // presence alone counts where the WebView script required visibility.
        if (!isPlatformUrl(platform, url)) return null
        val document = Jsoup.parse(html.orEmpty(), url)
        val page = JSONObject()
            .put("url", url)
            .put("title", document.title())
            .put("heading", document.select("h1, [role=heading][aria-level=1]").stream().map { element -> element.text() }.collect(Collectors.joining(" ")))
            .put("forms", JSONArray(document.select("form[action]").map { form -> form.attr("action") }))
            .put("hasPassword", document.select("input[type=password]").isNotEmpty())
            .put("hasCaptcha", document.select("iframe[src*=captcha], iframe[src*=arkoselabs], iframe[src*=challenges.cloudflare.com], input[name*=captcha]").isNotEmpty())
            .put("hasVerificationCode", document.select("input[autocomplete=one-time-code], input[name=verification_code], input[name=challenge_response]").isNotEmpty())
        // The resolved URL is returned only when isCheckpointPage agrees. Otherwise the result is
        // null.
        val loginUrl = resolveLoginUrl(platform, url)
        return loginUrl.takeIf { isCheckpointPage(platform, page) }
    }

    /**
     * JvmStatic lets Java callers use this without going through INSTANCE.
     */
    @JvmStatic
    fun isLoginPath(platform: Platform, url: String?): Boolean {
        if (url == null || !isPlatformUrl(platform, url) || LoginExclusions.isExcludedUrl(url)) return false
        // Delegating keeps Facebook's own path list and its .php variants.
        if (platform == Platform.FACEBOOK) return FacebookLoginChecker.isLoginPath(url)
        val path = url.toHttpUrlOrNull()?.encodedPath.orEmpty().lowercase()
        val paths = when (platform) {
            Platform.INSTAGRAM -> listOf("/accounts/login", "/accounts/onetap", "/accounts/password", "/accounts/confirm_email", "/accounts/verify", "/accounts/suspended", "/accounts/disabled", "/accounts/two_factor", "/accounts/consent", "/accounts/account_recovery", "/auth_platform", "/two_step_verification", "/challenge", "/checkpoint", "/consent", "/privacy/consent", "/privacy/checks", "/suspended", "/disabled", "/hacked")
            Platform.TIKTOK -> listOf("/login", "/verify", "/passport", "/turing", "/challenge", "/checkpoint", "/captcha", "/consent")
            Platform.PINTEREST -> listOf("/login", "/signup", "/password/reset", "/account/verify", "/challenge", "/checkpoint", "/captcha", "/consent")
            Platform.X -> listOf("/i/flow", "/i/bounce", "/account/access", "/account/suspended", "/account/verify", "/account/begin_password_reset", "/login", "/login_verification")
            Platform.REDDIT -> listOf("/login", "/account/login", "/register", "/verification", "/appeal", "/challenge", "/checkpoint", "/captcha", "/consent")
            Platform.THREADS -> listOf("/login", "/accounts/login", "/accounts/suspended", "/accounts/disabled", "/accounts/two_factor", "/accounts/verify", "/accounts/consent", "/auth_platform", "/two_step_verification", "/challenge", "/checkpoint", "/consent", "/privacy/consent")
            else -> listOf("/login", "/challenge", "/checkpoint", "/captcha", "/consent")
        }
        // Only exact or deeper-segment matches count here. For X, /i/flow/login matches, while
        // /loginx does not.
        return paths.any { login -> path == login || path.startsWith("$login/") }
    }

    fun isCheckpointPage(platform: Platform, page: JSONObject): Boolean {
        if (!isPlatformUrl(platform, page.optString("url"))) return false
        // The URL or any one of the three flags settles the page before its text is examined.
        if (isLoginPath(platform, page.optString("url")) || page.optBoolean("hasPassword") || page.optBoolean("hasCaptcha") || page.optBoolean("hasVerificationCode")) return true
        // Title and heading are joined with a space before lowercasing, so a phrase spanning the
        // end of the title and the start of the heading also matches.
        val text = page.optString("title") + " " + page.optString("heading")
        if (lockedPhrases.any(text.lowercase()::contains)) return true
        val forms = page.optJSONArray("forms") ?: return false
        // A form whose action URL is a login path marks the page, even when the page URL is not a
        // login path.
        for (index in 0 until forms.length()) if (isLoginPath(platform, forms.optString(index))) return true
        return false
    }

    /** Finds a challenge login URL in a JSON payload; falls back to the login page on 401/403. */
    fun extractChallengeUrl(platform: Platform, json: JSONArray, status: Int): String? =
        findChallengeUrl(platform, json) ?: if (status == 401 || status == 403) getLoginUrl(platform) else null

    /**
     * Searches depth-first in index order and returns the first hit. Arrays recurse into each
     * element. An object is checked itself and then each object in its errors array. Other nested
     * keys and scalar values are never searched.
     */
    fun findChallengeUrl(platform: Platform, value: Any?): String? = when (value) {
        is JSONArray -> (0 until value.length()).firstNotNullOfOrNull { index -> findChallengeUrl(platform, value.opt(index)) }
        is JSONObject -> readChallengeUrl(platform, value) ?: value.optJSONArray("errors")?.let { errors ->
            (0 until errors.length()).firstNotNullOfOrNull { index -> errors.optJSONObject(index)?.let { readChallengeUrl(platform, it) } }
        }
        else -> null
    }

    fun readChallengeUrl(platform: Platform, json: JSONObject): String? {
        val challenge = json.optJSONObject("challenge")
        // Candidates are tried in this order: challenge.url, then checkpoint_url, challenge_url
        // and redirect_url.
        val urls = listOf(challenge?.optString("url"), json.optString("checkpoint_url"), json.optString("challenge_url"), json.optString("redirect_url")).filterNotNull()
        for (value in urls) {
            // Relative paths are resolved against the platform's site root
            val absolute = if (value.startsWith('/')) {
                val base = when (platform) {
                    Platform.FACEBOOK -> "https://www.facebook.com/"
                    Platform.INSTAGRAM -> "https://www.instagram.com/"
                    Platform.TIKTOK -> "https://www.tiktok.com/"
                    Platform.PINTEREST -> "https://www.pinterest.com/"
                    Platform.X -> "https://x.com/"
                    Platform.REDDIT -> "https://www.reddit.com/"
                    Platform.THREADS -> "https://www.threads.com/"
                }
                base.substringBeforeLast('/') + value
            } else value
            // Only candidates on a login path are accepted, with their hosts rewritten by
            // resolveLoginUrl. A redirect_url to an ordinary page is skipped.
            if (isLoginPath(platform, absolute)) return resolveLoginUrl(platform, absolute)
        }

        // With no usable URL, the lowercased message and error_type are searched for
        // challengeErrors. Either match returns the generic login page; otherwise the result is
        // null.
        val message = (json.optString("message") + " " + json.optString("error_type")).lowercase()
        // The -1 default makes a missing code miss the X code set.
        val code = json.optInt("code", -1)
        val raisesPrompt = challengeErrors.any(message::contains) || (platform == Platform.X && code in setOf(32, 64, 89, 215, 326, 353))
        return getLoginUrl(platform).takeIf { raisesPrompt }
    }

    /**
     * Matched as substrings of the lowercased message plus error_type, so entries stay lowercase.
     */
    val challengeErrors = listOf("challenge_required", "checkpoint_required", "login_required", "consent_required", "two_factor_required", "account is locked", "account has been locked", "account is suspended", "authenticate you", "invalid or expired token")
    /**
     * isCheckpointPage matches these against lowercased title and heading text, so the Latin
     * entries stay lowercase.
     */
    val lockedPhrases = listOf("account is locked", "account has been locked", "we locked your account", "choose a way to recover", "possible hack", "account suspended", "account is suspended", "confirm your identity", "confirm it's you", "confirm it’s you", "verify your identity", "security check", "suspicious login", "enter your verification code", "two-factor authentication", "help us confirm", "账号已锁定", "帳號已鎖定", "选择恢复方式", "選擇恢復方式", "安全验证", "安全驗證", "確認你的身分", "确认你的身份")
}
