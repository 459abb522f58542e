/*
 * Matches a URL's lowercased path against a fixed list of logout paths.
 */
package config

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** URLs the login checks must leave alone. */
object LoginExclusions {
    // Logout pages sit on the platform and look like account pages, but opening one as a login
    // target would end the session the check is trying to keep.
    private val excludedPaths = listOf("/logout", "/logout.php", "/accounts/logout")

    fun isExcludedUrl(url: String?): Boolean {
        // A null or unparseable URL is never excluded.
        val path = url?.toHttpUrlOrNull()?.encodedPath?.lowercase() ?: return false
        // Matches an equal path or one below it: /logout/next matches, /logouts does not.
        return excludedPaths.any { path == it || path.startsWith("$it/") }
    }
}
