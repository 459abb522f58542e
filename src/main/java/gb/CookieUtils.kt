/*
 * Gathers static helpers, most of them for cookies. parseAllSetCookies collects every Set-Cookie
 * header value and passes each one to parseSetCookie. That parser splits out the name=value pair
 * and the attributes, dates expiry through parseExpiresDate (which uses skipCookieChars to break
 * the date into tokens), and checks the domain with domainMatches and the public suffix database.
 * On a separate path, hasSavedSession loads a cookie string for a Platform from preferences or the
 * WebView CookieManager, and hasSessionCookie checks it, calling hasCookie for each cookie that
 * platform requires. The other helpers cover spans, a TimeoutNode queue, AVC codec support, views,
 * bundles, doubles and Failure results.
 */
package gb

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import app.selbevex.fb.R
import com.google.android.gms.internal.ads.uw1
import core.types.Failure
import platforms.Platform
import androidx.core.os.BundleCompat
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.savedstate.SavedStateRegistryOwner
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.internal.UTC
import okhttp3.internal.canParseAsIpAddress
import okhttp3.internal.delimiterOffset
import okhttp3.internal.indexOfControlOrNonAscii
import okhttp3.internal.publicsuffix.PublicSuffixDatabase
import okhttp3.internal.toCanonicalHost
import okhttp3.internal.trimSubstring
import com.google.common.base.Preconditions
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import ae.TimeoutNode

/**
 * Base class whose two members throw UnsupportedOperationException unless a subclass overrides
 * them, so any subclass called through these members must supply its own versions.
 */
abstract class CookieUtils {

    // The work states that extend this class (work/*State) have neither member.
    open fun saveCookies(
        context: com.google.common.util.concurrent.AggregatingFuture,
        cookies: Set<*>,
    ): Unit = throw UnsupportedOperationException()

    open fun getCookieCount(context: com.google.common.util.concurrent.AggregatingFuture): Int = throw UnsupportedOperationException()

    companion object {
        @JvmStatic
        fun replaceSpan(
            builder: SpannableStringBuilder,
            o: Any,
            start: Int,
            end: Int,
        ) {
            // Only spans of the exact runtime class of o within the range are examined, so spans
            // of other types stay in place.
            for (cs in builder.getSpans(start, end, o::class.java)) {
                // A span is removed only when its start, end and flags all match what is about to
                // be set, so repeated calls on the same range replace the span instead of stacking
                // duplicates.
                if (builder.getSpanStart(cs) == start &&
                    builder.getSpanEnd(cs) == end &&
                    builder.getSpanFlags(cs) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ) {
                    builder.removeSpan(cs)
                }
            }
            builder.setSpan(o, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeoutNode(): TimeoutNode? {
            // The first real entry is the one after head; head itself serves only as the list
            // anchor.
            val node = TimeoutNode.head!!.next
            if (node == null) {
                val startNanos = System.nanoTime()
                // Nothing is queued, so the code waits up to timeoutMillis for a node to be added
                // or for a signal.
                TimeoutNode.condition.await(
                    TimeoutNode.timeoutMillis,
                    TimeUnit.MILLISECONDS
                )
                // Returning head (not a node) tells the caller that the queue stayed empty for at
                // least idleTimeoutNanos. Returning null means the caller should loop and check
                // again.
                if (TimeoutNode.head!!.next == null && System.nanoTime() - startNanos >= TimeoutNode.idleTimeoutNanos) {
                    return TimeoutNode.head
                }
                return null
            }
            // Example: timeoutAt is 5,000,000 ns ahead of now, so the thread waits that long and
            // returns null; the node is taken on a later call once it is due.
            val waitNanos = node.timeoutAt - System.nanoTime()
            if (waitNanos > 0) {
                TimeoutNode.condition.await(
                    waitNanos,
                    TimeUnit.NANOSECONDS,
                )
                return null
            }
            // The due node is unlinked from the front, and its next is cleared so it carries no
            // link back into the queue.
            TimeoutNode.head!!.next = node.next
            node.next = null
            return node
        }

        @JvmStatic
        fun createFailure(exception: Throwable): Failure =
            Failure(exception)

        // Returns the first index whose date-character state equals the given flag.
        @JvmStatic
        fun skipCookieChars(s: String, pos: Int, end: Int, includeSpace: Boolean): Int {
            // Called with false, this skips delimiters to the start of the next token; called with
            // true, it finds where the current token ends. Delimiters are tab or printable ASCII
            // other than digits, letters and colon. Example: in "12 Jan", calling from 0 with true
            // returns 2, the space.
            var i = pos
            while (i < end) {
                val c = s[i]
                val match = (c >= ' ' || c == '\t') && c < '\u007F' &&
                        c !in '0'..'9' && c !in 'a'..'z' && c !in 'A'..'Z' && c != ':'
                if (match == includeSpace) return i
                i++
            }
            return end
        }

        @JvmStatic
        fun domainMatches(urlHost: String, domain: String): Boolean {
            if (urlHost == domain) return true
            // Example: host "a.example.com" with domain "example.com" passes, because the
            // character before the suffix is '.'. Host "badexample.com" fails, because that
            // character is 'd'. When the host is shorter than the domain, endsWith is false, so
            // the index is never negative.
            if (urlHost.endsWith(domain, false) && urlHost[urlHost.length - domain.length - 1] == '.') {
                // Suffix matching is refused for IP-address hosts, so those match only by exact
                // equality.
                return !urlHost.canParseAsIpAddress()
            }
            return false
        }

        @JvmStatic
        fun getAvcSupport(isSecure: Boolean): Int {
            try {
                val mediaFormat = Format.Builder()
                mediaFormat.setSampleMimeType(MimeTypes.normalizeMimeType("video/avc"))
                val format = mediaFormat.build()
                if (format.sampleMimeType != null) {
                    val codecInfos = MediaCodecUtil.getDecoderInfosSoftMatch(
                        MediaCodecSelector.DEFAULT,
                        format,
                        isSecure,
                        false,
                    )
                    // Decoders with no capabilities or no performance points are skipped. The
                    // first decoder that has points decides the result: 2 if any of its points
                    // covers uw1.g(), otherwise 1.
                    for (i in 0..<codecInfos.size) {
                        val capsDecoder = (codecInfos.get(i) as MediaCodecInfo).capabilities
                        val capsEncoder = capsDecoder?.videoCapabilities

                        val list = capsEncoder?.supportedPerformancePoints
                        if (list.isNullOrEmpty()) continue

                        uw1.n()
                        val currentPoint = uw1.g()
                        val exists = list.any { it.covers(currentPoint) }

                        return if (exists) 2 else 1
                    }
                }
            } catch (ignored: MediaCodecUtil.DecoderQueryException) {
            }
            // Reached when no decoder reports performance points, when the MIME type does not
            // normalize, or when the decoder query throws.
            return 0
        }

        @JvmStatic
        fun findViewByIdRecursive(view: View, id: Int): View? {
            // Only the children are searched, each through its own findViewById. A view that is
            // not a ViewGroup, even one carrying the id, yields null.
            if (view !is ViewGroup) return null
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val foundView = child.findViewById<View>(id)
                if (foundView != null) {
                    return foundView
                }
            }
            return null
        }

        @JvmStatic
        fun kotlin.jvm.internal.ClassBasedDeclarationContainer.toJavaClass(): Class<*> = this.jClass

        @JvmStatic
        fun kotlin.reflect.KClass<*>.toBoxedClass(): Class<*> {
            // Example: Int::class maps to the primitive int class, which becomes
            // java.lang.Integer; a class that is not primitive is returned unchanged.
            val type = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
            if (type.isPrimitive) {
                return when (type.name) {
                    "boolean" -> Boolean::class.javaObjectType
                    "char" -> Char::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "int" -> Int::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "double" -> Double::class.javaObjectType
                    "void" -> Void::class.java
                    else -> type
                }
            }
            return type
        }

        @JvmStatic
        fun getParcelableCompat(bundle: Bundle, key: String?): Any? {
            // From API 34 the typed BundleCompat lookup is used. Older versions read the value
            // untyped and then check its class.
            if (Build.VERSION.SDK_INT >= 34) {
                return BundleCompat.getParcelable(
                    bundle,
                    key,
                    activityresult.ActivityResult::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                val value = bundle.getParcelable<Parcelable>(key)
                // A stored value of another Parcelable type gives null rather than a
                // ClassCastException. A missing key also gives null.
                return if (activityresult.ActivityResult::class.java.isInstance(value)) {
                    value
                } else {
                    null
                }
            }
        }

        @JvmStatic
        fun getDoubleMantissa(d: Double): Long {
            // isFiniteNormal rejects NaN and infinities, because Math.getExponent reports those
            // above MAX_EXPONENT. Zero and subnormal values still pass.
            Preconditions.checkArgument(isFiniteNormal(d), "not a normal value")
            val exponent: Int = Math.getExponent(d)
            val bits = java.lang.Double.doubleToRawLongBits(d)
            val mantissa = bits and 4503599627370495L
            // Math.getExponent returns MIN_EXPONENT - 1 for zero and subnormal values. Their
            // masked bits are shifted left once; every other value has the second constant ORed
            // in.
            return if (exponent == java.lang.Double.MIN_EXPONENT - 1) {
                mantissa shl 1
            } else {
                mantissa or 4503599627370496L
            }
        }

        @JvmStatic
        fun hasSessionCookie(
            platform: Platform,
            cookies: String
        ): Boolean {
            // This when is exhaustive, so a new Platform needs its own required-cookie rule
            // here.
            return when (platform) {
                // Each listed cookie must be present with a non-blank value. Example: "c_user=1;
                // xs=" gives false, because xs is empty.
                Platform.FACEBOOK ->
                    hasCookie(cookies, "c_user") &&
                            hasCookie(cookies, "xs")

                Platform.INSTAGRAM,
                Platform.THREADS,
                Platform.TIKTOK,
                    ->
                    hasCookie(cookies, "sessionid")

                Platform.PINTEREST ->
                    hasCookie(cookies, "_pinterest_sess") &&
                            hasCookie(cookies, "_auth")

                Platform.X ->
                    hasCookie(cookies, "auth_token") &&
                            hasCookie(cookies, "ct0")

                Platform.REDDIT ->
                    hasCookie(cookies, "reddit_session")
            }
        }

        @JvmStatic
        fun hasCookie(cookies: String, name: String): Boolean {
            // Pairs are trimmed as a whole, but the key is not trimmed again and the match is
            // case-sensitive. Example: "sessionid =x" has the key "sessionid " and does not match
            // "sessionid"; "a=1; sessionid= x" matches, because " x" is not blank.
            return cookies.split(';').any { pair ->
                val trimmed = pair.trim()
                val key = trimmed.substringBefore('=')
                if (key != name) {
                    false
                } else if (!trimmed.contains('=')) {
                    false
                } else {
                    val valuePart = trimmed.substringAfter('=', trimmed)
                    !valuePart.isBlank()
                }
            }
        }

        @JvmStatic
        fun isFiniteNormal(d: Double): Boolean {
            // Any finite double passes this check, including zero and subnormal values.
            return Math.getExponent(d) <= java.lang.Double.MAX_EXPONENT
        }

        @JvmStatic
        fun hasSavedSession(context: Context, platform: Platform): Boolean {
            val cookies = when (platform) {
                Platform.FACEBOOK -> {
                    // This read uses the context as given and keeps blank strings, which
                    // hasSessionCookie then rejects.
                    context.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                        .getString("cookies", null)
                }
                Platform.INSTAGRAM -> {
                    context.applicationContext
                        .getSharedPreferences("instagram_auth", Context.MODE_PRIVATE)
                        .getString("cookie", null)
                        ?.takeIf { !it.isBlank() }
                }
                Platform.X -> {
                    context.applicationContext
                        .getSharedPreferences("x_auth", Context.MODE_PRIVATE)
                        .getString("cookie", null)
                        ?.takeIf { !it.isBlank() }
                }
                else -> {
                    // TikTok, Pinterest, Reddit and Threads come from the WebView cookie store for
                    // their base URL. A null result becomes "" below and yields false.
                    CookieManager.getInstance().getCookie(getBaseUrl(platform))
                }
            }
            return hasSessionCookie(platform, cookies ?: "")
        }

        @JvmStatic
        fun isNotContinuationByte(b: Byte): Boolean = b > (-65).toByte()

        @JvmStatic
        fun getBaseUrl(platform: Platform): String = when (platform) {
            Platform.FACEBOOK -> "https://www.facebook.com/"
            Platform.INSTAGRAM -> "https://www.instagram.com/"
            Platform.TIKTOK -> "https://www.tiktok.com/"
            Platform.PINTEREST -> "https://www.pinterest.com/"
            Platform.X -> "https://x.com/"
            Platform.REDDIT -> "https://www.reddit.com/"
            Platform.THREADS -> "https://www.threads.com/"
        }

        @JvmStatic
        fun parseSetCookie(url: HttpUrl, setCookie: String): okhttp3.ParsedCookie? {
            val now = System.currentTimeMillis()

            val start = 0
            val end = setCookie.length

            val pairEnd = setCookie.delimiterOffset(';', start, end)
            val pairEqualsSign = setCookie.delimiterOffset('=', start, pairEnd)

            val name: String
            val value: String

            // The first segment before ';' must contain '=', otherwise the whole header is
            // rejected. Example: "flag; Path=/" returns null.
            if (pairEqualsSign == pairEnd) return null
            name = setCookie.trimSubstring(start, pairEqualsSign)
            if (name.length == 0 || name.indexOfControlOrNonAscii() != -1) return null
            value = setCookie.trimSubstring(pairEqualsSign + 1, pairEnd)
            if (value.indexOfControlOrNonAscii() != -1) return null

            // Defaults describe a host-only session cookie expiring at the fixed upper bound,
            // until attributes change them.
            var expiresAt = 253402300799999L
            var deltaSeconds = -1L
            var persistent = false
            var domain: String? = null
            var path: String? = null
            var secure = false
            var httpOnly = false
            var hostOnly = true

            // Each segment is parsed independently. A later attribute of the same kind overwrites
            // an earlier one, and unknown attribute names are skipped.
            var pos = pairEnd + 1
            val limit = setCookie.length
            while (pos < limit) {
                val attributePairEnd = setCookie.delimiterOffset(';', pos, limit)
                val attributeEqualsSign = setCookie.delimiterOffset('=', pos, attributePairEnd)
                val attributeName = setCookie.trimSubstring(pos, attributeEqualsSign)
                val attributeValue =
                    if (attributeEqualsSign < attributePairEnd) {
                        setCookie.trimSubstring(attributeEqualsSign + 1, attributePairEnd)
                    } else {
                        ""
                    }

                if (attributeName.equals("expires", ignoreCase = true)) {
                    try {
                        // The date parser requires every field, so a partial date throws, and the
                        // catch below leaves expiresAt and persistent unchanged.
                        expiresAt = parseExpiresDate(attributeValue.length, attributeValue)
                        persistent = true
                    } catch (ignored: IllegalArgumentException) {
                        // An unparseable date is ignored.
                    }

                } else if (attributeName.equals("max-age", ignoreCase = true)) {
                    try {
                        deltaSeconds = attributeValue.toLong()
                        // Zero or a negative number is turned into Long.MIN_VALUE, which later
                        // becomes an expiry that has already passed.
                        if (deltaSeconds <= 0L) deltaSeconds = Long.MIN_VALUE
                        persistent = true
                    } catch (e: NumberFormatException) {
                        // Out-of-range integers are clamped; anything else is ignored.
                        if (Regex("-?\\d+").matches(attributeValue)) {
                            deltaSeconds = if (attributeValue.startsWith("-", false)) {
                                Long.MIN_VALUE
                            } else {
                                Long.MAX_VALUE
                            }
                            persistent = true
                        }
                    }

                } else if (attributeName.equals("domain", ignoreCase = true)) {
                    try {
                        // A trailing dot is rejected and a single leading dot is stripped before
                        // canonicalizing. Example: ".example.com" becomes "example.com" and clears
                        // hostOnly.
                        require(!attributeValue.endsWith(".", false))
                        domain = attributeValue.removePrefix(".").toCanonicalHost()
                            ?: throw IllegalArgumentException()
                        hostOnly = false
                    } catch (ignored: IllegalArgumentException) {
                        // An invalid domain is ignored.
                    }

                } else if (attributeName.equals("path", ignoreCase = true)) {
                    path = attributeValue

                } else if (attributeName.equals("secure", ignoreCase = true)) {
                    secure = true

                } else if (attributeName.equals("httponly", ignoreCase = true)) {
                    httpOnly = true
                }
                pos = attributePairEnd + 1
            }

            // Max-age is applied after the loop, so it wins over Expires whatever order the two
            // appear in.
            if (deltaSeconds == Long.MIN_VALUE) {
                expiresAt = Long.MIN_VALUE
            } else if (deltaSeconds != -1L) {
                // Both steps are clamped against overflow. Example: max-age=3600 gives now +
                // 3,600,000 ms. A huge value multiplies to Long.MAX_VALUE, the sum wraps below
                // now, and the expiry falls back to the upper bound.
                val deltaMillis = if (deltaSeconds <= Long.MAX_VALUE / 1000) deltaSeconds * 1000 else Long.MAX_VALUE
                val candidate = now + deltaMillis
                expiresAt = if (candidate < now || candidate > 253402300799999L) {
                    253402300799999L
                } else {
                    candidate
                }
            }

            val urlHost = url.host
            if (domain == null) {
                domain = urlHost
            } else if (!domainMatches(urlHost, domain)) {
                return null
            }
            // When the domain differs from the host, it needs a registrable part under the public
            // suffix list, so a cookie set for a bare public suffix is rejected.
            if (urlHost.length != domain.length && PublicSuffixDatabase.get().getEffectiveTldPlusOne(domain) == null) return null

            if ((path == null) || !path.startsWith("/", false)) {
                val urlPath = url.encodedPath
                val lastSlash = urlPath.lastIndexOf('/')
                // Example: the URL path "/a/b/c" gives "/a/b", and "/a" gives "/" because its last
                // slash is at index 0.
                path = if (lastSlash != 0) {
                    urlPath.substring(0, lastSlash)
                } else {
                    "/"
                }
            }

            return okhttp3.ParsedCookie(
                name,
                value,
                expiresAt,
                domain,
                path,
                secure,
                httpOnly,
                persistent,
                hostOnly,
            )
        }

        @JvmStatic
        fun parseAllSetCookies(
            url: HttpUrl,
            headers: Headers,
        ): List<okhttp3.ParsedCookie> {
            val list = headers.let { h ->
                val count = h.size
                var values: MutableList<String>? = null

                for (i in 0 until count) {
                    // Header names are compared case-insensitively, and values keep their header
                    // order.
                    if (!"Set-Cookie".equals(h.name(i), ignoreCase = true)) continue
                    // The list is allocated only when a Set-Cookie header appears, so headers with
                    // none return the shared empty list.
                    if (values == null) values = ArrayList(2)

                    val value = h.value(i)
                    values.add(value)
                }

                if (values != null) Collections.unmodifiableList(values) else emptyList()
            }
            var cookies: MutableList<okhttp3.ParsedCookie>? = null

            for (i in 0 until list.size) {
                // Unparseable cookies are skipped silently. An empty result shares
                // the empty list.
                val cookie = parseSetCookie(url, list[i])
                if (cookie != null) {
                    if (cookies == null) cookies = mutableListOf()
                    cookies.add(cookie)
                }
            }

            return if (cookies != null) {
                Collections.unmodifiableList(cookies)
            } else {
                emptyList()
            }
        }

        @JvmStatic
        fun parseExpiresDate(length: Int, value: String): Long {

            var position = 0
            // Only the first length characters are tokenized, and parseSetCookie passes the full
            // attribute length.
            val limit = length

            var second = -1
            var minute = -1
            var hour = -1
            var dayOfMonth = -1
            var month = -1
            var year = -1

            // Break the date string into tokens.

            position = skipCookieChars(value, position, limit, false)
            var tokenStart = position
            var tokenEnd: Int

            val matcher = okhttp3.ParsedCookie.m.matcher(value)
            while (tokenStart < limit) {
                tokenEnd = skipCookieChars(value, tokenStart + 1, limit, true)
                matcher.region(tokenStart, tokenEnd)

                // Each field is filled by the first token that matches its pattern. A later token
                // that would match an already filled field falls through to the next field's
                // pattern or is ignored.
                if (hour == -1 && matcher.usePattern(okhttp3.ParsedCookie.m).matches()) {
                    hour = matcher.group(1).toInt()
                    minute = matcher.group(2).toInt()
                    second = matcher.group(3).toInt()

                } else if (dayOfMonth == -1 && matcher.usePattern(okhttp3.ParsedCookie.l).matches()) {
                    dayOfMonth = matcher.group(1).toInt()

                } else if (month == -1 && matcher.usePattern(okhttp3.ParsedCookie.k).matches()) {
                    val monthString = matcher.group(1).lowercase(Locale.US)
                    val monthAlphabet = okhttp3.ParsedCookie.k.pattern()
                    // The month is the offset of the matched text inside the pattern source of k,
                    // divided by 4. Example: an offset of 8 gives 2, and 2 - 1 is written to
                    // Calendar.MONTH below.
                    month = monthAlphabet.indexOf(monthString, 0, false) / 4

                } else if (year == -1 && matcher
                        .usePattern(okhttp3.ParsedCookie.j)
                        .matches()
                ) {
                    year = matcher.group(1).toInt()
                }
                tokenStart = skipCookieChars(value, tokenEnd + 1, limit, false)
            }

            // Two-digit years are widened. Example: 85 becomes 1985 and 25 becomes 2025;
            // four-digit years pass unchanged.
            if (year in 70..99) year += 1900
            if (year in 0..69) year += 2000
            // Each require throws IllegalArgumentException, which parseSetCookie catches to ignore
            // the Expires attribute.
            require(year >= 1601)
            require(month != -1)
            require(dayOfMonth in 1..31)
            require(hour in 0..23)
            require(minute in 0..59)
            require(second in 0..59)

            val calendar = GregorianCalendar(UTC)
            // With leniency off, an impossible date such as day 31 of a 30-day month throws when
            // the time is read, rather than rolling over into the next month.
            calendar.isLenient = false
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month - 1
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            calendar[Calendar.SECOND] = second
            calendar[Calendar.MILLISECOND] = 0
            return calendar.getTimeInMillis()
        }

        @JvmStatic
        fun setViewTreeSavedStateOwner(view: View, owner: SavedStateRegistryOwner) {
            // Whatever reads the saved-state owner from a view tree must use this same tag id.
            view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }

        @JvmStatic
        fun throwOnFailure(result: Any?) {
            // Pairs with createFailure: a wrapped exception is rethrown, and any other value
            // passes without effect.
            if (result is Failure) throw result.exception
        }

        @JvmStatic
        fun checkElementsNotNull(elements: Array<Any?>, size: Int) {
            // Only the first size entries are checked. Example: [a, null] with size 1 passes,
            // while size 2 throws "at index 1".
            for (index in 0 until size) {
                val element = elements[index]
                if (element == null) {
                    throw NullPointerException("at index $index")
                }
            }
        }
    }
}
