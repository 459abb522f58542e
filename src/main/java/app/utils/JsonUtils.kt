/*
 * Top-level helpers for JSON trees, ASCII case handling, theme attributes and colour maths, plus a
 * reader that copies shared preference values into a Bundle, a media type parser and a few wiring
 * helpers. parseReelsTray pulls JSON scripts out of HTML and hands each parsed tree to walkJson,
 * which calls an InstagramHomeParser on every object; that parser fills one shared story map and
 * two refs. applyItemsPath writes through putAtPath, and putAtPath uses deepMergeJson to combine
 * objects. The theme helpers all go through resolveThemeAttribute. The file-level
 * sharedSessionRepository is set on the first successful initSessionRepository call and reused
 * after that.
 */
package app.utils

import android.adservices.topics.GetTopicsResponse
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.annotation.AttrRes
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import app.selbevex.fb.R
import com.google.android.gms.internal.ads.rl
import com.google.android.gms.internal.ads.wx0
import com.google.android.gms.internal.ads.xx0
import com.google.android.gms.internal.ads.yx0
import app.download.model.StoryTrayEntry
import app.instagram.auth.InstagramHomeData
import app.instagram.auth.InstagramHomeParser
import app.instagram.auth.InstagramViewer
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.common.base.CharMatcher
import com.google.common.base.Splitter
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import okhttp3.ParsedMediaType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup

/**
 *  Returns a progression over the bounds of this range using the given positive [step].
 *
 *  The direction of the result follows the sign of this range's own step.
 */
public infix fun IntRange.withStep(step: Int): IntProgression {
    // The progression always ends on the last reachable value, for example (1..10) withStep 3
    // gives 1, 4, 7, 10 and (1..9) withStep 3 gives 1, 4, 7.
    require(step > 0) { "Step must be positive, was: $step." }
    return IntProgression.fromClosedRange(
        rangeStart = start,
        rangeEnd = endInclusive,
        step = if (this.step > 0) step else -step,
    )
}

    /**
     * isNull is true both for a missing key and for JSON null. optString turns non-string values
     * into text, so 5 comes back as "5", while an empty or whitespace-only value gives null.
     */
    internal fun JSONObject.optNonBlankString(key: String): String? {
        if (isNull(key)) return null
        val value = optString(key)
        return if (value.isBlank()) null else value
    }

    /**
 * Returns a string containing this string with all ASCII letters lowercased,
 * without invoking locale resolution or regex machinery.
 *
 * Only characters in `'A'..'Z'` are converted; all other characters are left unchanged.
 */
    internal fun String.toLowerAscii(): String {
        // Fast path: scan for any uppercase to avoid unnecessary allocation
        var hasAscii = false
        // When no 'A'..'Z' character is found, the same instance is returned with no copy, for
        // example "abc" comes back as itself and "Ab1" becomes "ab1".
        for (i in indices) {
            val c = this[i]
            if (c in 'A'..'Z') { hasAscii = true; break }
        }
        if (!hasAscii) return this
        val chars = toCharArray()
        for (i in chars.indices) {
            val c = chars[i]
            if (c in 'A'..'Z') {
                // 'a' - 'A' == 32 == 0x20; OR-ing sets bit 5 converting A->a
                chars[i] = (c.code or 0x20).toChar()
            }
        }
        // Characters outside ASCII, such as accented capitals, pass through unchanged.
        return String(chars)
    }

    /**
 * Returns a string containing this string with all ASCII letters uppercased,
 * without invoking locale resolution or regex machinery.
 *
 * Only characters in `'a'..'z'` are converted; all other characters are left unchanged.
 */
    internal fun String.toUpperAscii(): String {
        // Fast path: scan for any lowercase to avoid unnecessary allocation
        var hasAscii = false
        // Mirror of toLowerAscii: when nothing in 'a'..'z' is found, the receiver is returned as
        // is.
        for (i in indices) {
            val c = this[i]
            if (c in 'a'..'z') { hasAscii = true; break }
        }
        if (!hasAscii) return this
        val chars = toCharArray()
        for (i in chars.indices) {
            val c = chars[i]
            if (c in 'a'..'z') {
                // 'a' - 'A' == 32 == 0x20; AND-NOT clears bit 5 converting a->A
                chars[i] = (c.code and 0xDF).toChar()
            }
        }
        return String(chars)
    }

    // Range from this value up to, but not including, [to].
    internal inline fun Int.downTo(to: Int): IntRange {
    // Example: 3.downTo(6) gives 3..5. When to is Int.MIN_VALUE, to - 1 would overflow to
    // Int.MAX_VALUE, so an empty range is returned.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else this..(to - 1)
}

    /**
     * Depth-first and pre-order: each object is passed to the collector before its values are
     * walked. Arrays are not passed themselves, only their elements, and primitives are ignored.
     * Recursion depth grows with nesting depth.
     */
    internal fun walkJson(node: Any?, collector: InstagramHomeParser) {
        when (node) {
            is JSONObject -> {
                collector.visit(node)
                val keys = node.keys()
                while (keys.hasNext()) {
                    walkJson(node.opt(keys.next()), collector)
                }
            }
            is JSONArray -> {
                for (i in 0 until node.length())
                    walkJson(node.opt(i), collector)
            }
        }
    }

    @Suppress("DEPRECATION")
internal fun clearOfflineStorage(context: Context?) {

        // The database is deleted only when the looked-up flag is true and a context is given. The
        // as Boolean cast sits outside the try, so a non-Boolean value throws ClassCastException
        // out of this function.
        if (r7.r_2.e.c.a(rl.Y6) as Boolean && context != null) context.deleteDatabase("OfflineUpload.db")
        try {
        val vxStore = wx0.f(context)
        val xxStore = xx0.f(context)
        val yxStore = yx0.i(context)
        // The two c calls run in separate blocks that both lock wx0::class.java, so other code
        // locking that class can run between the false and the true call.
        synchronized(wx0::class.java) {
            vxStore.c(false)
        }
        synchronized(wx0::class.java) {
            vxStore.c(true)
        }
        xxStore.g()
        yxStore.o()
        } catch (e: java.io.IOException) {
            // Only IOException is caught and logged; any other exception from the store calls
            // propagates.
            q7.j_2.C.h.d("clearStorageOnIdlessMode", e)
        }
}

/**
 * Reads the shared preference values listed in a JSON description into a [Bundle].
 */
internal object SystemPreferences {
    /**
     * The ordinal of each constant matches the JSON "type" number that selects it, from 0 to 2.
     */
    private enum class Type { STRING_TYPE, INT_TYPE, BOOL_TYPE }

    /**
     * Returns the shared Bundle.EMPTY when value is null, empty or not a JSON array. Otherwise it
     * returns a new Bundle, which may hold nothing if no entry resolves.
     */
    fun get(context: Context, value: String?): Bundle {

        var array: JSONArray? = null
        if (!TextUtils.isEmpty(value)) {
            try {
                array = JSONArray(value)
            } catch (e: JSONException) {
                // Parse errors are logged and array stays null, so the function returns
                // Bundle.EMPTY.
                v7.k_2.d("JSON parsing error", e)
            }
        }

        if (array == null) return Bundle.EMPTY

        val bundle = Bundle()
        for (i in 0 until array.length()) {
            val jsonObject = array.optJSONObject(i) ?: continue
            // Each entry looks like {"bk":"out","sk":"prefs/flag","type":2}; one that is no object
            // is skipped. A missing type reads as -1 and the entry is skipped.
            val bundleKey = jsonObject.optString("bk")
            val systemKey = jsonObject.optString("sk")
            val typeIndex = jsonObject.optInt("type", -1)
            val type = when (typeIndex) {
                0 -> Type.STRING_TYPE
                1 -> Type.INT_TYPE
                2 -> Type.BOOL_TYPE
                else -> null
            }
            if (TextUtils.isEmpty(bundleKey) || TextUtils.isEmpty(systemKey) || type == null) continue
            // "prefs/flag" reads key "flag" from the preferences file "prefs", and a plain "flag"
            // reads the default preferences. Three or more segments give null, so the entry is
            // skipped. The whole map from all is built just to read one key.
            val segments = Splitter.on(CharMatcher.`is`('/')).splitToList(systemKey)
            val prefsValue = if (segments.size <= 2 && !segments.isEmpty()) {

                (if (segments.size == 1) PreferenceManager.getDefaultSharedPreferences(context)
                else context.getSharedPreferences(segments[0] as String, Context.MODE_PRIVATE))
                    .all[segments[segments.lastIndex] as String]
            } else null

            // A key that is not stored in the preferences file adds nothing.
            if (prefsValue == null) continue

            // A stored value whose type does not match the requested type is dropped silently.
            when (type) {
                Type.STRING_TYPE -> {
                    if (prefsValue is String) bundle.putString(bundleKey, prefsValue)
                }
                // INT_TYPE also accepts Long and Float and stores each with its matching put call,
                // so the Bundle value keeps its original type.
                Type.INT_TYPE -> {
                    when (prefsValue) {
                        is Int -> bundle.putInt(bundleKey, prefsValue)
                        is Long -> bundle.putLong(bundleKey, prefsValue)
                        is Float -> bundle.putFloat(bundleKey, prefsValue)
                    }
                }
                Type.BOOL_TYPE -> {
                    if (prefsValue is Boolean) bundle.putBoolean(bundleKey, prefsValue)
                }
            }
        }

        return bundle
    }
}

/**
 * Reads elementCount elements starting at fromIndex. The caller must keep fromIndex + elementCount
 * within the array, or indexing throws. An element that is thisCollection prints as a marker
 * instead of being formatted, which avoids endless recursion. Example: ["a", null] with 0 and 2
 * gives "[a, null]".
 */
internal fun Array<out Any?>.collectionToString(fromIndex: Int, elementCount: Int, thisCollection: Any): String {
    val sb = StringBuilder(2 + elementCount * 3)
    sb.append("[")
    for (index in 0 until elementCount) {
        if (index > 0) sb.append(", ")
        val element = this[fromIndex + index]
        if (element === thisCollection) sb.append("(this Collection)") else sb.append(element)
    }
    sb.append("]")
    return sb.toString()
}

    /**
     * Returns false when value has neither "items" nor "data", when the path is empty or its last
     * element is not a whole number, or when any write fails. Writes made before a failure stay in
     * target.
     */
    internal fun applyItemsPath(target: JSONObject, value: JSONObject, path: JSONArray): Boolean {
        val items = value.optJSONArray("items")
        if (items != null) {
            // When "items" exists it takes precedence over "data". The last path element is the
            // starting index, and item i goes to index startIndex + i. Example: path ["feed", 3]
            // with two items writes ["feed", 3] and ["feed", 4].
            if (path.length() == 0) return false
            val tail = path.opt(path.length() - 1)
            val startIndex = tail as? Number ?: return false
            // Rejects fractional indexes such as 3.5 while accepting 3.0.
            if (startIndex.toDouble() != startIndex.toInt().toDouble()) return false
            for (i in 0 until items.length()) {
                // Each item gets a fresh copy built from the path's string form, so path itself is
                // never changed.
                val itemPath = JSONArray(path.toString())
                itemPath.put(path.length() - 1, startIndex.toInt() + i)
                if (!target.putAtPath(itemPath, items.opt(i))) return false
            }
            return true
        }

        // "data" that holds JSON null is still written, because has is true for it.
        return if (value.has("data")) target.putAtPath(path, value.opt("data")) else false
    }

    internal fun requireNonNegative(name: String, value: Long) {
        require(value >= 0) { "$name ($value) must be >= 0" }
    }

    internal fun requireExactRounding(isExactOperation: Boolean) {
        // Throws only when the caller reports that the operation was not exact.
        if (!isExactOperation) throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
    }

    internal fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An empty range throws even when the value would fit, for example 5.coerceIn(10, 0).
    // Otherwise 15.coerceIn(0, 10) gives 10 and -3 gives 0.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

    /**
     * Copies each platform topic and encrypted topic field by field into the androidx types,
     * keeping list order.
     */
    internal fun GetTopicsResponse.toTopicsResponse(): androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse {
        val topics = mutableListOf<androidx.privacysandbox.ads.adservices.topics.Topic>()
        this.topics.forEach {

            topics.add(androidx.privacysandbox.ads.adservices.topics.Topic(it.topicId, it.taxonomyVersion, it.modelVersion))
        }
        val encryptedTopics = mutableListOf<androidx.privacysandbox.ads.adservices.topics.EncryptedTopic>()
        this.encryptedTopics.forEach {

            encryptedTopics.add(androidx.privacysandbox.ads.adservices.topics.EncryptedTopic(it.encryptedTopic, it.keyIdentifier, it.encapsulatedKey))
        }
        return androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse(topics, encryptedTopics)
    }

internal fun createAnimationEngine(
    type: Int,
): CornerTreatment {
    // Only 1 gives a cut corner; 0 and every other value give a rounded one.
    return when (type) {
        0 -> RoundedCornerTreatment()
        1 -> CutCornerTreatment()
        else -> RoundedCornerTreatment()
    }
}

    /**
     * Two different characters match only when both fold to the same index in 0..25. OR-ing with
     * 0x20 lowercases ASCII letters, and subtracting 97 maps 'a'..'z' to 0..25. Anything below 'a'
     * after folding wraps through toChar to a large code, for example '@' (64) gives 96 - 97,
     * which wraps to 0xFFFF, and that fails the >= 26 test. Non-letters match only when identical.
     */
    internal fun String.equalsIgnoreAsciiCase(other: String): Boolean {
        val length = this.length
        if (this === other) return true
        if (length != other.length) return false

        for (i in 0 until length) {
            val c1 = this[i]
            val c2 = other[i]
            if (c1 != c2) {
                val lc1 = ((c1.code or 0x20) - 97).toChar()
                // if it's a different letter
                if (lc1.code >= 26 || lc1 != ((c2.code or 0x20) - 97).toChar()) return false
            }
        }
        return true
    }

    /** Parses this string as a media type, throwing if it is not well-formed.  */
    internal fun String.parseMediaType(): ParsedMediaType {
        val typeSubtype = ParsedMediaType.c.matcher(this)
        if (!typeSubtype.lookingAt()) {
            throw IllegalArgumentException("No subtype found for: \"$this\"")
        }
        // Type and subtype are lowercased with Locale.US so the device locale cannot change the
        // result; parameter names and values keep their case.
        val type = typeSubtype.group(1).lowercase(Locale.US)
        val subtype = typeSubtype.group(2).lowercase(Locale.US)

        val parameters = ArrayList<String>()
        val parameter = ParsedMediaType.d.matcher(this)
        // Each parameter match must begin exactly at s, because lookingAt is anchored to the
        // region start; any text that does not match throws.
        var s = typeSubtype.end()
        while (s < this.length) {
            parameter.region(s, this.length)
            if (!parameter.lookingAt()) {
                throw IllegalArgumentException("Parameter is not formatted correctly: \"" + this.substring(s) + "\" for: \"" + this + "\"")
            }

            val name = parameter.group(1)
            // A match with no name group is consumed and skipped without adding a parameter.
            if (name == null) {
                s = parameter.end()
                continue
            }
            // Group 3 is the fallback when group 2 is absent. A token of just two quotes, "''", is
            // kept as it is.
            var token = parameter.group(2)
            if (token == null) {
                token = parameter.group(3)
            } else if (token.startsWith("'") && token.endsWith("'") && token.length > 2) {
                // Strip the single quotes around the token.
                token = token.substring(1, token.length - 1)
            }

            // Parameters are stored flat as alternating name, value entries in one array.
            parameters.add(name)
            parameters.add(token)

            s = parameter.end()
        }

        return ParsedMediaType(this, parameters.toTypedArray())
    }

/**
 * When the attribute points to a resource, that colour resource is loaded. Otherwise the raw data
 * is used as the colour, whatever the value's type. defaultValue is used only when the theme does
 * not resolve the attribute.
 */
internal fun Context.getThemeColorOrDefault(attributeRes: Int, defaultValue: Int): Int {
    val themeValue = resolveThemeAttribute(attributeRes)

    val color: Int? = themeValue?.run {
        if (resourceId != 0) {
            ContextCompat.getColor(this@getThemeColorOrDefault, resourceId)
        } else {
            data
        }
    }

    return color ?: defaultValue
}
       internal fun View.getColorFromView(attrRes: Int): Int {

        // Unlike getThemeColorOrDefault this throws when the attribute is unset, naming the view's
        // class in the message.
        val typedValue = resolveAttributeOrThrow(attrRes, context, javaClass.canonicalName)
        return if (typedValue.resourceId != 0) {
            ContextCompat.getColor(context, typedValue.resourceId)
        } else {
            typedValue.data
        }
    }
    internal fun Context.getThemeDrawable(attributeRes: Int): Drawable? {
        // attributeRes is passed on unchanged as the id to load.
        return ResourceManagerInternal.get().getDrawable(this, attributeRes)
    }
internal object EmojiConsistency {
    /**
     * The lookup runs again on every read, with no caching. Any reflection failure, a null result,
     * or any element that is not an IntArray gives an empty set instead.
     */
    val emojiConsistencySet: Set<*>
        get() {
            // reflectively get android.text.EmojiConsistency#getEmojiConsistencySet()
            var set: Set<*>
            try {
                val emojiConsistencyClass =
                    Class.forName("android.text.EmojiConsistency")
                val result = emojiConsistencyClass
                    .getMethod("getEmojiConsistencySet")
                    .invoke(null) as Set<*>?
                if (result == null) {
                    set = emptySet<Any>()
                } else {
                    set = result
                    for (emojiSet in result) {
                        if (emojiSet !is IntArray) {
                            set = emptySet<Any>()
                            break
                        }
                    }
                }
            } catch (t: Throwable) {
                set = emptySet<Any>()
            }
            return set
        }
}


        internal fun Int.isColorLight(): Boolean {
        // Only fully transparent 0 is rejected early; for every other colour the alpha channel is
        // ignored.
        if (this == Color.TRANSPARENT) return false

        val tempArray = g0.ColorUtils.a
        // The three-element buffer is created once and reused from g0.ColorUtils.a afterward.
        var outY = tempArray.get()
        if (outY == null) {
            outY = DoubleArray(3)
            tempArray.set(outY)
        }
        val red = Color.red(this)
        val green = Color.green(this)
        val blue = Color.blue(this)

        if (outY.size != 3) throw IllegalArgumentException("outXyz must have a length of 3.")

        // Linearize the sRGB channels, then convert to CIE XYZ.
        val sr = red / 255.0
        val r = if (sr < 0.04045) sr / 12.92 else ((sr + 0.055) / 1.055).pow(2.4)
        val sg = green / 255.0
        val g = if (sg < 0.04045) sg / 12.92 else ((sg + 0.055) / 1.055).pow(2.4)
        val sb = blue / 255.0
        val b = if (sb < 0.04045) sb / 12.92 else ((sb + 0.055) / 1.055).pow(2.4)

        outY[0] = (0.1805 * b + (0.3576 * g + 0.4124 * r)) * 100.0
        outY[1] = (0.0722 * b + (0.7152 * g + 0.2126 * r)) * 100.0
        outY[2] = (b * 0.9505 + (g * 0.1192 + r * 0.0193)) * 100.0

        // Only Y, the relative luminance, decides the result, and its coefficients add up to 1.
        // White gives Y = 100, so it is light. Mid grey 0x808080 linearizes to about 0.216 per
        // channel, so Y is about 21.6 and it is not light. A grey counts as light from about 188
        // per channel upward.
        return (outY[1] / 100.0) > 0.5
    }

        /**
         * The foreground's own alpha is scaled by alpha before it is composited over the
         * background. Example: foreground alpha 255 with alpha 0.5 gives Math.round(127.5) = 128.
         */
        internal fun blendColorWithAlpha(@androidx.annotation.ColorInt backgroundColor: Int, @androidx.annotation.FloatRange(from = 0.0, to = 1.0) alpha: Float, @androidx.annotation.ColorInt foregroundColor: Int): Int {
        val alphaPixel = Color.alpha(foregroundColor)
        val alphaCalc = Math.round(alpha * alphaPixel)
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foregroundColor, alphaCalc), backgroundColor)
    }

    /**
     * Changes the receiver in place and returns it. Nested objects on both sides are merged
     * recursively; any other incoming value, including arrays and JSON null, replaces the current
     * one. Example: {"a":{"x":1,"y":2}} merged with {"a":{"y":3},"b":4} gives
     * {"a":{"x":1,"y":3},"b":4}.
     */
    internal fun JSONObject.deepMergeJson(incoming: JSONObject): JSONObject {
        for (key in incoming.keys()) {
            val current = opt(key)
            val next = incoming.opt(key)
            val mergedValue =
                if (current is JSONObject && next is JSONObject) current.deepMergeJson(next)
                else next
            put(key, mergedValue)
        }
        return this
    }
/**
 * Set only by initSessionRepository; reading it before a successful call throws.
 */
lateinit var sharedSessionRepository: com.google.firebase.sessions.SharedSessionRepository
    /**
     * Looks up the repository through the chain starting at sa.FirebaseApp.b() only while the
     * property is uninitialized; later calls reuse it. Every call then runs b() when i is true.
     * Every Exception is swallowed, so a failed lookup leaves the property unset and the next call
     * tries again.
     */
    internal fun initSessionRepository() {
        try {

        if (!::sharedSessionRepository.isInitialized) {
            // init session repository from firebase components
            val app = sa.FirebaseApp.b()
            app.a()
            sharedSessionRepository = (app.d.a(com.google.firebase.sessions.FirebaseSessionsComponent::class.java) as com.google.firebase.sessions.FirebaseSessionsComponentImpl)
                .o.get() as com.google.firebase.sessions.SharedSessionRepository
        }
        val repository = sharedSessionRepository
        if (repository.i) {
            repository.b()
        }
        } catch (e: Exception) {
        }
    }
    internal fun String.parseReelsTray(userId: String): InstagramHomeData {
        val stories = LinkedHashMap<String, StoryTrayEntry>()
        val viewerRef = Ref.ObjectRef<InstagramViewer?>()
        val hasStoriesTray = Ref.BooleanRef()

        // Parsed with an empty base URI; only script elements typed application/json are examined.
        Jsoup.parse(this, "").select("script[type=application/json]").forEach { script ->
            val text = script.data()
            // A cheap substring check skips scripts that cannot hold the tray or viewer data
            // before any JSON parsing.
            if (!text.contains("xdt_api__v1__feed__reels_tray") &&
                !text.contains("xdt_viewer")) {
                return@forEach
            }

            // A script whose text is not valid JSON is skipped and does not stop the other scripts
            // from being read.
            val root = try {
                JSONTokener(text).nextValue()
            } catch (_: Exception) {
                return@forEach
            }

            // Every script shares the same stories and refs, so results accumulate across scripts.
            // Stories keep the map's insertion order.
            walkJson(root, InstagramHomeParser(userId, viewerRef, hasStoriesTray, stories))
        }

        // The viewer is null and the flag false unless some visited object set them.
        return InstagramHomeData(stories.values.toList(), viewerRef.element, hasStoriesTray.element)
    }
    /**
     * Collects objects found at the top level or inside nested arrays, but never looks inside an
     * object. Example: [{"a":{}}, [{}]] adds the outer {"a":{}} and {}, not the inner {}.
     */
    internal fun Any?.collectJsonObjects(into: ArrayList<JSONObject>) {
        when (this) {
            is JSONObject -> into.add(this)
            is JSONArray -> {
                for (i in 0 until length()) opt(i).collectJsonObjects(into)
            }
        }
    }
        internal fun JSONObject.putAtPath(path: JSONArray, value: Any?): Boolean {
        // With an empty path, a JSONObject value is merged into the receiver; anything else
        // returns false.
        if (path.length() == 0) return (value as? JSONObject)?.let { deepMergeJson(it) } != null

        var current: Any = this
        // String segments index objects and Number segments index arrays; any other pairing
        // returns false. Missing containers are created along the way, and writes already made
        // stay when a later step fails. Example: {} with ["feed",0,"id"] and 7 gives
        // {"feed":[{"id":7}]}.
        for (i in 0 until path.length()) {
            val segment = path.opt(i)
            val isFinal = i == path.length() - 1

            val existing = when {
                current is JSONObject && segment is String -> current.opt(segment)
                current is JSONArray && segment is Number -> {
                    val number = segment.toDouble()
                    // Fractional indexes such as 1.5 are rejected.
                    if (number != number.toInt().toDouble()) return false
                    val index = number.toInt()
                    // index equal to length is allowed and appends.
                    if (index < 0 || index > current.length()) return false
                    current.opt(index)
                }
                else -> return false
            }

            val next = when {
                // At the final step objects are deep-merged into an existing object; any other
                // value replaces what was there.
                isFinal -> if (existing is JSONObject && value is JSONObject) existing.deepMergeJson(value) else value
                existing is JSONObject || existing is JSONArray -> existing
                // A primitive in the way stops the walk, while JSON null counts as empty and is
                // replaced by a new container.
                existing != null && existing != JSONObject.NULL -> return false
                (path.opt(i + 1) as? Number) != null -> JSONArray()
                else -> JSONObject()
            }

            when {
                // A null value is stored as JSONObject.NULL so the key or slot still exists.
                current is JSONObject && segment is String -> current.put(segment, next ?: JSONObject.NULL)
                current is JSONArray -> {
                    val index = segment as Number
                    current.put(index.toInt(), next ?: JSONObject.NULL)
                }
            }

            if (!isFinal) current = next ?: return false
        }
        return true
    }
internal fun Array<Any?>.clearRange(fromIndex: Int, toIndex: Int) {
    // Clears fromIndex inclusive to toIndex exclusive; the caller must keep both within bounds.
    for (index in fromIndex until toIndex) {
        this[index] = null
    }
}

// Resolves given attribute from a theme.
internal fun Context.resolveThemeAttribute(@AttrRes resId: Int): TypedValue? {
    val out = TypedValue()
    // resolveRefs follows references, so resourceId is set when the final value comes from a
    // resource. Null means the theme does not define the attribute.
    return if (theme.resolveAttribute(resId, out, /* resolveRefs= */ true)) out else null
}

internal fun Context.getBooleanAttr(@AttrRes attributeRes: Int, defaultValue: Boolean): Boolean {
    val themeValue = resolveThemeAttribute(attributeRes)

    return if (themeValue != null &&
        themeValue.type == TypedValue.TYPE_INT_BOOLEAN
        ) {
        // Only TYPE_INT_BOOLEAN values count; an attribute set with another type falls back to
        // defaultValue.
        themeValue.data != 0
    } else {
        defaultValue
    }
}

// Resolves the attribute from the context's theme, failing when the theme does not set it.
    internal fun resolveAttributeOrThrow(@AttrRes resId: Int, context: Context, componentName: String?): TypedValue {
    val themeValue = context.resolveThemeAttribute(resId)
    // requireNotNull throws IllegalArgumentException; the message names the component and the
    // attribute's resource name.
    requireNotNull(themeValue) {
        String.format(
            "%1\$s requires a value for the %2\$s attribute to be set in your app theme. "
                    + "You can either set the attribute in your theme or update "
                    + "your theme to inherit from Theme.MaterialComponents (or a descendant).",
            componentName,
            context.resources.getResourceName(resId),
        )
    }
    return themeValue
}
    internal fun setBackPressedDispatcherOwner(view: View, backPressedDispatcherOwner: OnBackPressedDispatcherOwner?) {
        // Passing null clears the owner stored under this tag id.
        view.setTag(
            R.id.view_tree_on_back_pressed_dispatcher_owner,
            backPressedDispatcherOwner,
        )
    }

    /**
     * Runs only when animator.c.b is non-null and its a is true. It sums the elevation of ancestor
     * views, for example parents at 4 and 2 give 6. The sum is stored in animator.c.l, and q() is
     * called only when the sum differs from the stored value.
     */
    fun View.updateParentScrollOffset(animator: ea.MaterialShapeDrawable) {

        val config = animator.c.b
        if (config != null && config.a) {
            var parent = parent
            var offset = 0f

            // Sums the elevation over every ancestor that is a View. The walk stops at the first parent
            // that is not one.
            while (parent is View) {
                offset += ViewCompat.getElevation(parent)
                parent = parent.parent
            }

            val state = animator.c
            if (state.l != offset) {
                state.l = offset
                animator.q()
            }
        }
    }
