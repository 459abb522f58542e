/*
 * Collects standalone static helpers: audio channel mixing over Media3 byte buffers, SVG path
 * string parsing, extraction of media URLs from a post's HTML page, coroutine creation and
 * interception plumbing, Android compatibility calls for receivers, permissions and color state
 * lists, and small numeric and string utilities. The methods mostly stand alone and need no call
 * order. The main chains are parseMediaFromHtml to findMediaByCode, parseMediaItem and
 * pickMediaUrl; mixChannels to readSample; and parsePathData to resizeFloats. The only shared
 * mutable state is the color state list cache in ResourcesCompat, which is read and written under
 * its lock.
 */
package app.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.core.content.res.ColorStateListInflaterCompat
import app.download.model.MediaModel
import com.google.android.gms.internal.ads.dt
import com.google.android.gms.internal.ads.ix
import com.google.android.gms.internal.ads.qm
import com.google.android.gms.internal.ads.qx
import d0.NotificationManagerCompat
import exceptions.RedirectException
import f0.ResourcesCompat
import app.storage.PathDataNode
import gb.CookieUtils
import java.io.IOException
import java.net.URI
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import platforms.Platform
import threads.MediaIncompleteException
import threads.PostNotFoundException
import t1.FixedValueFactory
import v7.h
import com.google.firebase.components.Dependency

object MediaUtils {

    /**
     * Counts the tracks in the selection that are excluded at the current moment. It reports that
     * count and the total track count as fallback options with one location and none excluded, so
     * 4 tracks with 1 excluded give (1, 0, 4, 1).
     */
    @JvmStatic
    fun countActive(selection: ExoTrackSelection): LoadErrorHandlingPolicy.FallbackOptions {
        // One timestamp is taken up front so every track is checked against the same instant.
        val nowMs = SystemClock.elapsedRealtime()
        val len = selection.length()
        var active = 0
        repeat(len) { index ->
            if (selection.isTrackExcluded(index, nowMs)) active++
        }
        return LoadErrorHandlingPolicy.FallbackOptions(
            /* numberOfLocations= */ 1,
            /* numberOfExcludedLocations= */ 0,
            len,
            active
        )
    }

    /**
     * Returns value bounded to [min, max], so (15, 0, 10) gives 10 and (-3, 0, 10) gives 0.
     */
    @JvmStatic
    fun clampInt(value: Int, min: Int, max: Int): Int {
        if (value < min) return min
        if (value > max) return max
        return value
    }

    /**
     * Registers the receiver as exported, with no broadcast permission and a null scheduler, which
     * Android takes to mean the main thread.
     */
    @JvmStatic
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // ContextCompat picks the registration call for the API level.
        ContextCompat.registerReceiver(context, receiver, filter, null, null, ContextCompat.RECEIVER_EXPORTED)
    }

    /**
     * Starts the update only when every gate passes: qm.a.q() is true, the global
     * developer-settings value is nonzero, and h.c is false when read under the h.b monitor.
     */
    @JvmStatic
    fun updateAdDebugLogging(context: Context) {
        val lock = h.b
        val supported = qm.a.q() as Boolean
        if (!supported) return
        // A failure to read the setting is logged and ends the call, the same outcome as a zero
        // value.
        val enabled = try {
            Settings.Global.getInt(context.contentResolver, "development_settings_enabled", 0)
        } catch (e2: Exception) {
            v7.k_2.i("Fail to determine debug setting.", e2)
            return
        }
        if (enabled == 0) return
        // h.c is read inside the monitor, but the monitor is released before the update below is
        // started.
        synchronized(lock) {
            if (h.c) return
        }
        val future = ix(context).C()
        v7.k_2.g("Updating ad debug logging enablement.")
        dt.j(future, "AdDebugLogUpdater.updateEnablement", qx.h)
    }

    // Starts the block with the given receiver, without intercepting the completion.
    @JvmStatic
    fun runSuspendBlock(block: Function2<Any?, Continuation<Any?>, Any?>, receiver: Any?, completion: Continuation<Any?>): Any? {
        // The stdlib wraps the completion in its own continuation (restricted when the context is
        // empty) before invoking the block.
        @Suppress("UNCHECKED_CAST")
        return (block as suspend Any?.() -> Any?).startCoroutineUninterceptedOrReturn(receiver, completion)
    }

    // Returns the cached intercepted continuation, creating it from the context's interceptor on first use.
    @JvmStatic
    fun intercepted(completion: Continuation<Any?>): Continuation<Any?> {
        // Only ContinuationImpl instances hold a cache; any other continuation is returned
        // unchanged.
        val impl = completion as? lc.ContinuationImpl ?: return completion
        val cached = impl.c
        if (cached != null) return cached
        val interceptor = impl.context.get(ContinuationInterceptor.Key) as ContinuationInterceptor?
        val result: Continuation<Any?> = if (interceptor != null) {
            cd.DispatchedContinuation(interceptor as kotlinx.coroutines.CoroutineDispatcher, impl)
        } else {
            impl
        }
        // Storing the result makes every later call return the same object through the cached
        // check above.
        impl.c = result
        return result
    }

    // Mixes each input frame into the output channels using the gain matrix of the mapping.
    @JvmStatic
    fun mixChannels(
        source: ByteBuffer,
        sourceFormat: AudioProcessor.AudioFormat,
        target: ByteBuffer,
        targetFormat: AudioProcessor.AudioFormat,
        mapping: ChannelMixingMatrix,
        frameCount: Int,
        accumulate: Boolean,
    ) {
        val outChannels = mapping.outputChannelCount
        val inputPcm16 = sourceFormat.encoding == 2
        val outputPcm16 = targetFormat.encoding == 2
        val inputArray = FloatArray(mapping.inputChannelCount)
        val outputArray = FloatArray(outChannels)
        repeat(frameCount) {
            // When accumulating, the output frame's current samples become the starting sums. The
            // position is rewound so the mixed values overwrite them in place.
            if (accumulate) {
                val outPos = target.position()
                for (outputChannel in 0 until outChannels) {
                    outputArray[outputChannel] = readSample(target, outputPcm16, outputPcm16)
                }
                (target as Buffer).position(outPos)
            }
            // Input samples are converted to the output's scale: read in the 16-bit range when the
            // output is 16-bit, otherwise as floats in about ±1.
            repeat(inputArray.size) { channel ->
                inputArray[channel] = readSample(source, inputPcm16, outputPcm16)
            }
            // Each output channel is the sum of every input channel times its coefficient. For
            // example, gains 0.5 and 0.5 on float inputs 0.4 and 0.6 give 0.5.
            for (outputChannel in 0 until outChannels) {
                for (channelIndex in inputArray.indices) {
                    val gain = mapping.getMixingCoefficient(channelIndex, outputChannel)
                    outputArray[outputChannel] += inputArray[channelIndex] * gain
                }
                // Sums are clamped before writing, so 40000.0 is stored as 32767 in 16-bit output
                // and 1.3 as 1.0 in float output.
                if (outputPcm16) {
                    val sample = Util.constrainValue(outputArray[outputChannel], -32768.0f, 32767.0f).toInt().toShort()
                    target.putShort(sample)
                } else {
                    target.putFloat(Util.constrainValue(outputArray[outputChannel], -1.0f, 1.0f))
                }
                // The sum is reset because outputArray is reused for the next frame, which must
                // start from zero when not accumulating.
                outputArray[outputChannel] = 0.0f
            }
        }
    }

    /**
     * Replaces each %s, in order, with the next argument's string form. Unused arguments are
     * appended in square brackets, and placeholders left without an argument stay literal. For
     * example, template "a %s b" with args 1 and 2 gives "a 1 b [2]".
     */
    @JvmStatic
    fun lenientFormat(template: String?, vararg args: Any?): String {
        // A null template becomes the text "null" instead of failing.
        val tpl = template.toString()
        val vararg = arrayOfNulls<Any>(args.size)
        for (index in args.indices) {
            val value = args[index]
            if (value == null) {
                vararg[index] = "null"
            } else {
                // An argument whose toString throws is logged and replaced by a marker naming its
                // class, identity hash and exception type.
                try {
                    vararg[index] = value.toString()
                } catch (e2: Exception) {
                    val id = value.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(value))
                    java.util.logging.Logger.getLogger("com.google.common.base.Strings").log(
                        java.util.logging.Level.WARNING, "Exception during lenientFormat for $id", e2
                    )
                    vararg[index] = "<" + id + " threw " + e2.javaClass.name + ">"
                }
            }
        }
        // The capacity is only an estimate: sixteen characters per argument plus the template
        // length.
        val builder = StringBuilder(args.size * 16 + tpl.length)
        var search = 0
        var token = 0
        while (token < args.size) {
            val idx = tpl.indexOf("%s", search)
            if (idx == -1) break
            builder.append(tpl, search, idx)
            builder.append(vararg[token])
            search = idx + 2
            token++
        }
        // The template's remainder after the last used placeholder is copied, including any
        // placeholders still left in it.
        builder.append(tpl, search, tpl.length)
        if (token < args.size) {
            builder.append(" [").append(vararg[token])
            for (index in token + 1 until args.size) {
                builder.append(", ").append(vararg[index])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * Returns a new array of newLength holding input's leading elements, zero-padded when growing.
     * For example, [1, 2, 3] with 2 gives [1, 2], and with 5 gives [1, 2, 3, 0, 0]. A negative
     * length throws IllegalArgumentException.
     */
    @JvmStatic
    fun resizeFloats(input: FloatArray, newLength: Int): FloatArray {
        if (newLength < 0) {
            throw IllegalArgumentException()
        }
        val n1 = input.size
        if (n1 < 0) {
            throw ArrayIndexOutOfBoundsException()
        }
        val copyCount = Math.min(newLength, n1)
        val result = FloatArray(newLength)
        System.arraycopy(input, 0, result, 0, copyCount)
        return result
    }

    /**
     * Accepts a format only when both sample rate and channel count are set (not -1) and the
     * encoding is 2, which mixChannels reads as 16-bit shorts, or 4.
     */
    @JvmStatic
    fun isSupportedFormat(format: AudioProcessor.AudioFormat): Boolean {
        if (format.sampleRate == -1) return false
        if (format.channelCount == -1) return false
        return format.encoding == 2 || format.encoding == 4
    }

    /**
     * Searches a parsed JSON tree depth first and returns the first object whose code equals
     * shortcode and that has at least one of the three media keys. An object with a matching code
     * but no media key is searched into, not returned. Array items are visited by index and object
     * values in key iterator order; scalars give null.
     */
    @JvmStatic
    fun findMediaByCode(root: Any?, shortcode: String): JSONObject? {
        return when (root) {
            is JSONObject -> {
                if (root.optString("code") == shortcode &&
                    (root.has("carousel_media") || root.has("video_versions") || root.has("image_versions2"))
                ) {
                    return root
                }
                var found: JSONObject? = null
                val keys = root.keys()
                // The loop stops as soon as a child search succeeds, so later keys are not
                // visited.
                while (keys.hasNext() && found == null) {
                    found = findMediaByCode(root.opt(keys.next()), shortcode)
                }
                found
            }
            is JSONArray -> {
                for (index in 0 until root.length()) {
                    val child = findMediaByCode(root.opt(index), shortcode)
                    if (child != null) return child
                }
                null
            }
            else -> null
        }
    }

    /**
     * Opens the private preferences file that hasFacebookCookies reads.
     */
    @JvmStatic
    fun getSaverPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun hasFacebookCookies(context: Context): Boolean {
        // A missing cookie entry is passed on as an empty string, so the session check gets a
        // non-null value.
        val cookies = getSaverPreferences(context).getString("cookies", null) ?: ""
        return CookieUtils.hasSessionCookie(Platform.FACEBOOK, cookies)
    }

    /**
     * Builds a coroutine for block with the given receiver and completion but does not start it.
     * Blocks that are lc.BaseContinuationImpl go through their k method; other functions go
     * through the standard library.
     */
    @JvmStatic
    fun createCoroutine(
        receiver: Continuation<Any?>,
        completion: Continuation<Any?>,
        block: Function2<Any?, Continuation<Any?>, Any?>,
    ): Continuation<Any?> {
        return when (block) {
            is lc.BaseContinuationImpl -> block.k(receiver, completion)
            // The stdlib picks a restricted continuation for an empty context, a full one otherwise.
            else -> (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion) as Continuation<Any?>
        }
    }

    /**
     * Links a new completer, resolvable future and SafeFuture to one another before handing the
     * completer to the resolver, so r can complete the future while it runs. An exception from r
     * goes to future.z.k instead of being thrown, and the future is still returned.
     */
    @JvmStatic
    fun createTask(resolver: t.Resolver): t.SafeFuture {
        val completer = t.Completer()
        val resolvable = t.ResolvableFuture()
        completer.c = resolvable
        val future = t.SafeFuture(completer)
        completer.b = future
        val resolverClass = resolver::class.java
        // The resolver's class is stored first, so a value is present even when r throws or
        // returns null. A non-null result from r replaces it below.
        completer.a = resolverClass
        val tag = try {
            resolver.r(completer)
        } catch (e2: Exception) {
            future.z.k(e2)
            return future
        }
        if (tag != null) {
            completer.a = tag
        }
        return future
    }

    /**
     * Builds a component for bc.LibraryVersion whose factory is a FixedValueFactory holding one
     * LibraryVersion made from packageName and version.
     */
    @JvmStatic
    fun createComponent(packageName: String, version: String): xa.Component {
        val libraryVersion = bc.LibraryVersion(packageName, version)
        val builder = xa.Component.a(bc.LibraryVersion::class.java)
        builder.e = 1
        builder.f = FixedValueFactory(5, libraryVersion)
        return builder.b()
    }

    // Reads one sample; toPcm16Range scales float samples to the 16-bit range, otherwise 16-bit samples are normalized.
    @JvmStatic
    fun readSample(buffer: ByteBuffer, isPcm16: Boolean, toPcm16Range: Boolean): Float {
        // Each call advances the buffer by one sample: two bytes for a short, four for a float.
        // When both flags agree, the raw value is returned unscaled.
        return if (toPcm16Range) {
            if (isPcm16) buffer.short.toFloat() else {
                val sample = buffer.float
                // Negative floats are scaled by 32768 and others by 32767, so -1.0 maps to -32768
                // and 1.0 to 32767, and values outside ±1 are clamped.
                val gain = if (sample < 0.0f) 32768 else 32767
                Util.constrainValue(sample * gain, -32768.0f, 32767.0f)
            }
        } else {
            if (isPcm16) {
                val sample = buffer.short
                // The same split divisor maps -32768 to exactly -1.0 and 32767 to exactly 1.0.
                val gain = if (sample < 0) 32768 else 32767
                sample.toFloat() / gain
            } else {
                buffer.float
            }
        }
    }

    /**
     * Returns a new array of the same length in which each element is built by the PathDataNode
     * copy constructor from the matching input node.
     */
    @JvmStatic
    fun copyPathData(data: Array<PathDataNode>): Array<PathDataNode> {
        return Array(data.size) { PathDataNode(data[it]) }
    }

    /**
     * Maps a single-bit type from 1 to 256 to its bit position, so 1 gives 0, 8 gives 3 and 256
     * gives 8. Zero, combined bits such as 3 and any other value throw.
     */
    @JvmStatic
    fun typeToIndex(type: Int): Int {
        return when (type) {
            1 -> 0
            2 -> 1
            4 -> 2
            8 -> 3
            16 -> 4
            32 -> 5
            64 -> 6
            128 -> 7
            256 -> 8
            else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
        }
    }

    /**
     * Returns an immutable one-element list; the value may be null.
     */
    @JvmStatic
    fun <T> wrapSingleton(value: T): List<T> {
        return Collections.singletonList(value)
    }

    /**
     * Like createComponent, but the component declares a required Context dependency, and its
     * factory is a LibraryVersionFactory given packageName, 3 and the extractor.
     */
    @JvmStatic
    fun createComponentWithContext(packageName: String, factory: com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor<Context>): xa.Component {
        val builder = xa.Component.a(bc.LibraryVersion::class.java)
        builder.e = 1
        builder.a(Dependency.required(Context::class.java))
        builder.f = app.selbevex.fb.activities.login.LibraryVersionFactory(packageName, 3, factory)
        return builder.b()
    }

    /**
     * Finds the post's shortcode in the page's app-link meta tags, then finds the matching media
     * object in the embedded JSON script blocks and turns it into MediaModel items carrying the
     * given headers. It throws RedirectException for a type 19 post linking to an accepted post
     * URL, and MediaIncompleteException when required media data are absent. It throws
     * PostNotFoundException when no shortcode or no matching object is found.
     */
    @JvmStatic
    @Throws(MediaIncompleteException::class, RedirectException::class, PostNotFoundException::class)
    fun parseMediaFromHtml(html: String, headers: Map<*, *>?): List<MediaModel> {
        val doc = Jsoup.parse(html, "")
        val metaIos = doc.selectFirst("meta[property=al:ios:url]")
        val shortcode =
            metaIos?.attr("content")?.let { url ->
                url.substringAfter("shortcode=", "")
                    .substringBefore('&')
                    .takeIf { !it.isBlank() }
            } ?: doc.selectFirst("meta[property=al:android:url]")
                ?.attr("content")
                ?.let { url ->
                    url.substringAfter("/post/", "")
                        .substringBefore('?')
                        .takeIf { !it.isBlank() }
                }
        // Script blocks whose content is not valid JSON are dropped; each remaining block may be
        // an object, array or scalar.
        val jsonBlocks =
            doc.select("script[type=application/json]").mapNotNull { element ->
                runCatching { JSONTokener(element.data()).nextValue() }.getOrNull()
            }
        if (shortcode != null) {
            var media: JSONObject? = null
            // Blocks are searched in document order and the first match wins.
            for (block in jsonBlocks) {
                media = findMediaByCode(block, shortcode)
                if (media != null) break
            }
            if (media != null) {
                if (media.optInt("media_type") == 19) {
                    // A text post linking to an Instagram post is reported with the post's canonical URL.
                    val linkUrl = media.optJSONObject("text_post_app_info")
                        ?.optJSONObject("link_preview_attachment")
                        ?.optString("url")
                    var postUrl: String? = null
                    if (linkUrl != null) {
                        val uri = runCatching { URI(linkUrl) }.getOrNull()
                        if (uri != null && uri.scheme == "https" && uri.userInfo == null && uri.port == -1) {
                            val hosts = setOf("instagram.com", "www.instagram.com")
                            val host = uri.host?.lowercase(Locale.ROOT)
                            if (host in hosts) {
                                val path = uri.path
                                if (path != null && Regex("^/(reel|p|tv)/[A-Za-z0-9_-]+/?$").matches(path)) {
                                    postUrl = "https://www.instagram.com" + path.trimEnd('/') + "/"
                                }
                            }
                        }
                    }
                    if (postUrl != null) {
                        throw RedirectException(postUrl)
                    }
                }
                val carousel = media.optJSONArray("carousel_media")
                // A type 8 object is treated as a carousel and must contain at least one child.
                if (media.optInt("media_type") == 8 && (carousel == null || carousel.length() == 0)) {
                    throw MediaIncompleteException()
                }
                // Any non-empty carousel is expanded child by child whatever the type, and a
                // single child that is not an object fails the whole post.
                if (carousel != null && carousel.length() > 0) {
                    return (0 until carousel.length()).map { index ->
                        val child = carousel.optJSONObject(index) ?: throw MediaIncompleteException()
                        parseMediaItem(child, headers)
                    }
                }
                return wrapSingleton(parseMediaItem(media, headers))
            }
        }
        throw PostNotFoundException()
    }

    // Splits SVG path data into nodes of a command letter and its numeric parameters.
    @JvmStatic
    fun parsePathData(pathString: String): Array<PathDataNode> {
        // For example, "M10,20L30-5z" yields M with 10 and 20, L with 30 and -5, and z with none.
        val results = ArrayList<PathDataNode>()
        var start = 0
        // start marks where the current command begins. Scanning from index 1 keeps the first
        // character, normally a command letter, inside the first token.
        var i = 1
        while (i < pathString.length) {
            while (i < pathString.length) {
                val c = pathString[i]
                // Any ASCII letter except e and E ends the token, because those two belong to
                // exponents.
                if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') break
                i++
            }
            val token = pathString.substring(start, i).trim { it <= ' ' }
            if (token.isNotEmpty()) {
                // Close commands take no parameters; for other commands the letter is skipped and
                // numbers are read from index 1.
                val params = if (token[0] == 'z' || token[0] == 'Z') {
                    FloatArray(0)
                } else {
                    try {
                        // Sized to the token length as an upper bound on how many numbers it can
                        // hold, then trimmed by resizeFloats to the count actually read.
                        val values = FloatArray(token.length)
                        var offset = 0
                        var index = 1
                        while (index < token.length) {
                            var prevExponent = false
                            var seenDot = false
                            var endOfNumber = false
                            var endWithNegOrDot = false
                            var j = index
                            // Scans one number. In "L30-5.5.5" the reads are 30, -5.5 and .5,
                            // because the minus sign and the second dot each start a new number.
                            while (j < token.length) {
                                when (token[j]) {
                                    ' ' -> {
                                        prevExponent = false
                                        endOfNumber = true
                                    }
                                    'E', 'e' -> prevExponent = true
                                    ',' -> {
                                        prevExponent = false
                                        endOfNumber = true
                                    }
                                    '-' -> {
                                        // A minus sign starts a new number unless it follows an exponent.
                                        if (j != index && !prevExponent) {
                                            endOfNumber = true
                                            endWithNegOrDot = true
                                        }
                                        prevExponent = false
                                    }
                                    '.' -> {
                                        // A second dot starts a new number.
                                        if (!seenDot) {
                                            seenDot = true
                                        } else {
                                            endOfNumber = true
                                            endWithNegOrDot = true
                                        }
                                        prevExponent = false
                                    }
                                    else -> prevExponent = false
                                }
                                if (endOfNumber) break
                                j++
                            }
                            // An empty stretch, such as between a comma and a space, adds no
                            // value.
                            if (index < j) {
                                values[offset++] = token.substring(index, j).toFloat()
                            }
                            // A space or comma is skipped; a minus or dot that ended the number is
                            // kept as the first character of the next one.
                            index = if (endWithNegOrDot) j else j + 1
                        }
                        resizeFloats(values, offset)
                    } catch (e2: NumberFormatException) {
                        // A malformed number is rethrown as a RuntimeException naming the token.
                        throw RuntimeException("error in parsing \"$token\"", e2)
                    }
                }
                results.add(PathDataNode(token[0], params))
            }
            start = i
            i++
        }
        // A string ending in a lone command letter, such as a final z, leaves that letter unread
        // by the loop, so it is added here with no parameters. When the last token was already
        // added, start equals the length and nothing is added.
        if (i - start == 1 && start < pathString.length) {
            results.add(PathDataNode(pathString[start], FloatArray(0)))
        }
        return results.toTypedArray()
    }

    @JvmStatic
    fun pickMediaUrl(array: org.json.JSONArray): String? {
        for (index in 0 until array.length()) {
            val entry = array.optJSONObject(index) ?: continue
            val keys = setOf("url", "src")
            for (key in keys) {
                val value = entry.optString(key)
                val candidate = if (value.startsWith("https://") || value.startsWith("http://")) value else null
                if (candidate != null) return candidate
            }
        }
        return null
    }

    /**
     * Reads the reader to its end in 8 KiB chunks and returns the whole text; the reader is not
     * closed here.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readAll(reader: java.io.BufferedReader): String {
        val writer = java.io.StringWriter()
        val array = CharArray(8 * 1024)
        var read = reader.read(array)
        while (read >= 0) {
            writer.write(array, 0, read)
            read = reader.read(array)
        }
        return writer.toString()
    }

    // Last element of the progression from start towards end with the given step.
    @JvmStatic
    fun roundToStep(start: Int, end: Int, step: Int): Int {
        // For start 0, end 10 and step 3, remainders 1 and 0 give diff 1, so the result is 9, the
        // last of 0, 3, 6, 9.
        if (step > 0) {
            if (start < end) {
                // Remainders are made non-negative so the arithmetic also holds for negative
                // bounds.
                val endRem = (end % step).let { if (it < 0) it + step else it }
                val startRem = (start % step).let { if (it < 0) it + step else it }
                val diff = (endRem - startRem) % step
                return end - (if (diff < 0) diff + step else diff)
            }
        } else {
            if (step >= 0) {
                throw IllegalArgumentException("Step is zero.")
            }
            // For start 10, end 0 and step -3, remainders 1 and 0 give diff 1, so the result is 1,
            // the last of 10, 7, 4, 1.
            if (start > end) {
                val negStep = -step
                val startRem = (start % negStep).let { if (it < 0) it + negStep else it }
                val endRem = (end % negStep).let { if (it < 0) it + negStep else it }
                val diff = (startRem - endRem) % negStep
                return (if (diff < 0) diff + negStep else diff) + end
            }
        }
        // When start is already past end in the step's direction, or equal to it, end is returned
        // unchanged.
        return end
    }

    /**
     * Builds a MediaModel from one media object, using the first usable image candidate URL and
     * the first usable video URL. Only types 1 and 2 are accepted: type 1 needs an image URL and
     * type 2 a video URL. Anything else, including a missing type read as 0, throws
     * MediaIncompleteException. Null headers become an empty map.
     */
    @JvmStatic
    @Throws(MediaIncompleteException::class)
    fun parseMediaItem(item: JSONObject, headers: Map<*, *>?): MediaModel {
        val images = item.optJSONObject("image_versions2")
        val imageUrl = images?.optJSONArray("candidates")?.let { pickMediaUrl(it) }
        val videoUrl = item.optJSONArray("video_versions")?.let { pickMediaUrl(it) }
        val mediaType = item.optInt("media_type", 0)
        if ((mediaType == 2 && videoUrl == null) ||
            (mediaType == 1 && imageUrl == null) ||
            !supportedMedia.contains(mediaType)
        ) {
            throw MediaIncompleteException()
        }
        @Suppress("UNCHECKED_CAST")
        return MediaModel(imageUrl = imageUrl, videoUrl = videoUrl, requestHeaders = headers.orEmpty() as Map<String, String>)
    }

    /**
     * Appends the transform's result when a transform is given. Otherwise it appends the text
     * itself for a CharSequence, the character for a Char, and toString for anything else.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
        when {
            transform != null -> builder.append(transform.invoke(element))
            // A null element appends the text "null".
            element == null || element is CharSequence -> builder.append(element as CharSequence?)
            element is Char -> builder.append(element)
            else -> builder.append(element.toString())
        }
    }

    /**
     * Returns 0 when granted and -1 when denied, matching Context.checkPermission, which is called
     * with this process's pid and uid. A null permission throws NullPointerException.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String?): Int {
        if (permission == null) {
            throw NullPointerException("permission must be non-null")
        }
        // Before API 33 the notification permission follows whether notifications are enabled.
        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return if (d0.Api24Impl.a(NotificationManagerCompat(context).a)) 0 else -1
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
    }

    /**
     * Resolves a color state list for the context's theme: first from a shared cache, then by
     * inflating its XML, and only otherwise from the framework. Cache access is synchronized on
     * ResourcesCompat.c, with entries grouped by a resources-and-theme key and then by resource
     * id.
     */
    @JvmStatic
    fun getColorStateList(context: Context, id: Int): ColorStateList? {
        val resources = context.resources
        val theme = context.theme
        val key = f0.ColorStateListCacheKey(resources, theme)
        val cached: ColorStateList? = synchronized(ResourcesCompat.c) {
            val entries = ResourcesCompat.b.get(key) as SparseArray<*>?
            if (entries != null && entries.size() > 0) {
                val entry = entries.get(id) as f0.ColorStateListCacheEntry?
                if (entry != null) {
                    // An entry is reused only if its stored configuration equals the current one
                    // and its stored theme hash matches, 0 standing for no theme. A stale entry is
                    // removed so it gets rebuilt.
                    if (entry.b.equals(resources.configuration) &&
                        (theme == null && entry.c == 0 || theme != null && entry.c == theme.hashCode())
                    ) {
                        return@synchronized entry.a
                    }
                    entries.remove(id)
                }
            }
            null
        }
        if (cached != null) {
            return cached
        }
        // One TypedValue per thread is reused across calls instead of allocating one each time.
        val valueHolder = ResourcesCompat.a as ThreadLocal<TypedValue?>
        val value = valueHolder.get() ?: TypedValue().also { valueHolder.set(it) }
        // Passing true follows references, so the final value's type is the one checked below.
        resources.getValue(id, value, true)
        val type = value.type
        var list: ColorStateList? = null
        // Color values (types 28..31) are left to the framework; anything else is inflated from XML.
        if (type < 28 || type > 31) {
            val parser = resources.getXml(id)
            try {
                list = ColorStateListInflaterCompat.createFromXml(resources, parser, theme)
            } catch (e2: Exception) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e2)
            }
        }
        // Only inflated lists are cached; framework results are returned without caching.
        if (list != null) {
            synchronized(ResourcesCompat.c) {
                val cache = ResourcesCompat.b
                var entries = cache.get(key) as SparseArray<f0.ColorStateListCacheEntry>?
                if (entries == null) {
                    entries = SparseArray()
                    cache.put(key, entries)
                }
                entries.append(id, f0.ColorStateListCacheEntry(list, key.a.configuration, theme))
            }
        } else {
            list = resources.getColorStateList(id, theme)
        }
        return list
    }

    /**
     * The only media types parseMediaItem accepts.
     */
    private val supportedMedia = setOf(1, 2)
}
