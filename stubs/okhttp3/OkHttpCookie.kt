// Stand-in for OkHttp's Cookie as the library branch builds it: its constructor and date patterns are not public in the served library.
package okhttp3

import java.util.regex.Pattern

class ParsedCookie(
    val name: String,
    val value: String,
    val expiresAt: Long,
    val domain: String,
    val path: String,
    val secure: Boolean,
    val httpOnly: Boolean,
    val persistent: Boolean,
    val hostOnly: Boolean,
) {
    companion object {
        @JvmField
        val j: Pattern = Pattern.compile("(\\d{2,4})[^\\d]*")

        @JvmField
        val k: Pattern = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*")

        @JvmField
        val l: Pattern = Pattern.compile("(\\d{1,2})[^\\d]*")

        @JvmField
        val m: Pattern = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*")
    }
}
