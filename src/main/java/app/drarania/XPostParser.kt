/*
 * Slices serialized hydration objects out of a page's source and reads fields from them.
 * collectRecords finds `$R[n]={...}` assignments and findRecords finds objects that enclose a
 * given `__typename` marker. Both rely on findClosingBrace to locate where each object ends. The
 * extract helpers then pull quoted strings, `__ref` targets, longs or a media type out of a
 * record's text by regex, taking the first match. bridgeScript is the page-side half of the fetch
 * bridge and forwards only post-detail API traffic.
 */
package app.drarania

import android.content.Context
import app.api.BaseApi
import app.tweet.model.MediaType
import app.tweet.model.TweetModel
import java.util.concurrent.Executors
import java.util.regex.Pattern
import media.MediaTypes
import org.json.JSONTokener

class XPostParser(
    private val link: String,
    context: Context,
    settings: (BaseApi) -> Unit,
) : BaseApi(context, settings) {
    private var cursor: String? = null
    private var tweetCache: TweetModel? = null

    /**
     * Returns the innermost `$R[n]={...}` objects, optionally filtered to those whose first
     * `__typename` in the slice equals one of typeNames. For "$R[3]={a:1}", the id is "3", offset
     * lands on the "{" because range.last is the brace, and the text is "{a:1}". Objects that are
     * never closed are dropped.
     */
    fun collectRecords(
        src: String,
        vararg typeNames: String,
    ): ArrayList<HydrationRecord> =
        Regex("\\\$R\\[(\\d+)]\\s*=\\s*\\{")
            .findAll(src)
            .mapNotNull { match ->
                val offset = match.range.last
                val id = match.groupValues[1]
                val end = findClosingBrace(offset, src)
                if (end != -1) {
                    if (typeNames.isEmpty()) {
                        HydrationRecord(
                            id = id,
                            text = src.substring(offset, end + 1),
                        )
                    } else {
                        val slice = src.substring(offset, end + 1)
                        val name = extractStringField(slice, "__typename")
                        if (name != null && typeNames.any { it == name }) {
                            HydrationRecord(
                                id = id,
                                text = slice,
                            )
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }
            }.toList()
            .let { raw ->
                val out = ArrayList<HydrationRecord>()
                // Skip records that contain a smaller collected record.
outer@
                // Each candidate is compared with every other record, so the cost is quadratic. In
                // "{a:{b:1}}" containing "{b:1}", only the inner one survives. Two identical texts
                // are both kept, because the length test is strict.
                for (candidate in raw) {
                    for (other in raw) {
                        if (other !== candidate &&
                            other.text.length < candidate.text.length &&
                            candidate.text.contains(other.text)
                        ) {
                            continue@outer
                        }
                    }

                    out.add(candidate)
                }

                out
            }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()

        /**
         * Finds every object that encloses a `__typename:"<typeName>"` marker and has a quoted
         * `__id`. For "Tweet" the marker is `__typename:"Tweet"`. Results come back in marker
         * order.
         */
        fun findRecords(
            src: String,
            typeName: String,
        ): ArrayList<HydrationRecord> {
            val marker = "__typename:\"$typeName\""
            val out = ArrayList<HydrationRecord>()
            var from = 0

            while (true) {
                val at = src.indexOf(marker, from)
                if (at == -1) {
                    break
                }

                // The record starts at the nearest preceding `{__id:` whose object still encloses
                // the marker; a nested child that closes before the marker is passed over.
                var open = src.lastIndexOf("{__id:", at)
                while (open != -1 && findClosingBrace(open, src) in 0 until at) open = src.lastIndexOf("{__id:", open - 1)
                // No enclosing `{__id:` object exists, so this marker is skipped.
                if (open == -1) {
                    from = at + marker.length
                    continue
                }

                val close = findClosingBrace(open, src)
                if (close == -1) {
                    from = at + marker.length
                    continue
                }

                // Always move past the current marker so the search advances.
                from = maxOf(close + 1, at + marker.length)
                val text = src.substring(open, close + 1)
                // The text begins with `{__id:`, so a quoted id there is the first match. A record
                // whose id is not a quoted string is dropped.
                val recordId = extractStringField(text, "__id")
                if (recordId != null) {
                    out.add(
                        HydrationRecord(
                            id = recordId,
                            text = text,
                        ),
                    )
                }
            }

            return out
        }

        /**
         * Matches `field:$R[n]={__ref:"..."}` and JSON-unescapes the captured string, so
         * `user:$R[5]={__ref:"abc"}` gives "abc". It returns null when there is no match or
         * decoding fails.
         */
        fun extractRefValue(
            record: HydrationRecord,
            field: String,
        ): String? {
            val escapedField = Pattern.quote(field)
            val escapedRef = Pattern.quote("\$R")
            val match = Regex(
                "$escapedField:$escapedRef\\[\\d+\\]=\\{__ref:\"((?:\\\\.|[^\"\\\\])*)\"\\}",
            ).find(record.text, 0) ?: return null
            val raw = match.groupValues[1]
            return runCatching {
                (JSONTokener("\"$raw\"").nextValue() as? String)
            }.getOrNull()
        }

        /**
         * Returns the first `field:"..."` value JSON-unescaped, so `name:"a\"b"` gives `a"b`.
         * Unlike extractRefValue, a failed decode falls back to the raw capture.
         */
        fun extractStringField(
            src: String,
            field: String,
        ): String? {
            val escapedField = Pattern.quote(field)
            val match = Regex("$escapedField:\"((?:\\\\.|[^\"\\\\])*)\"").find(src, 0) ?: return null
            val raw = match.groupValues[1]
            return runCatching {
                (JSONTokener("\"$raw\"").nextValue() as? String)
            }.getOrNull() ?: raw
        }

        fun extractMediaType(record: String): MediaType? {
            val type =
                Regex("type:\"(photo|video|animated_gif)\"")
                    .find(record, 0)
                    ?.groupValues
                    ?.get(1)
            // Only photo, video or animated_gif are captured. Otherwise null is passed on to the
            // lookup.
            return MediaTypes.fromType(type)
        }

        fun extractLong(
            record: HydrationRecord,
            field: String,
        ): Long? {
            val escapedField = Pattern.quote(field)
            val match = Regex("$escapedField:(null|-?\\d+)").find(record.text, 0) ?: return null
            // A literal `null` gives null. A number too large for Long also gives null, through
            // toLongOrNull.
            val value = match.groupValues[1].takeIf { it != "null" } ?: return null
            return value.toLongOrNull()
        }

        // Index of the brace that closes the object opened at [start], ignoring braces inside strings; -1 if none.
        fun findClosingBrace(
            start: Int,
            src: String,
        ): Int {
            var depth = 0
            var inString = false
            var escaped = false

            // Only double quotes open strings, and a backslash inside a string skips the next
            // character. Scanning from an index before any "{" returns the end of the first object
            // opened.
            for (index in start until src.length) {
                val ch = src[index]
                if (inString) {
                    if (escaped) {
                        escaped = false
                    } else if (ch == '\\') {
                        escaped = true
                    } else if (ch == '"') {
                        inString = false
                    }
                    continue
                }

                when (ch) {
                    '"' -> {
                        inString = true
                    }

                    '{' -> {
                        depth += 1
                    }

                    '}' -> {
                        depth -= 1
                        if (depth == 0) {
                            return index
                        }
                    }
                }
            }

            return -1
        }

        /**
         * Asks for the full-size image from the media host by appending name=orig. For example,
         * ".../media/x.jpg" becomes ".../media/x.jpg?name=orig", and "...?format=jpg" gets
         * "&name=orig". Other URLs are returned unchanged.
         */
        fun toOriginalMediaUrl(url: String): String =
            if (url.contains("pbs.twimg.com/media/")) {
                if (url.contains("?")) {
                    "$url&name=orig"
                } else {
                    "$url?name=orig"
                }
            } else {
                url
            }

        /**
         * The script runs only on the two origins and only once per window. It defines
         * FbNetworkBridge.onNetworkRequest, parses each JSON message and resolves its url. It
         * forwards only TweetResultByRestId or TweetDetail requests, with request and response
         * headers emptied. Parse errors are swallowed.
         */
        val bridgeScript =
            """
(function() {
    if ((location.origin !== 'https://x.com' && location.origin !== 'https://twitter.com') || window.__xPostFetchInstalled) return;
    const bridge = window.XPostFetchBridge;
    if (!bridge) return;
    window.__xPostFetchInstalled = true;
    window.FbNetworkBridge = {onNetworkRequest: function(message) {
        try {
            const payload = JSON.parse(message);
            const target = new URL(payload.url, location.href);
            if (target.pathname.indexOf('/TweetResultByRestId') >= 0 || target.pathname.indexOf('/TweetDetail') >= 0) {
                payload.requestHeaders = {};
                payload.responseHeaders = {};
                bridge.postMessage(JSON.stringify(payload));
            }
        } catch (_) {}
    }};
})();
            """.trimIndent()
    }
}
