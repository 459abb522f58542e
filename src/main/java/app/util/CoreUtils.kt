/*
 * Gathers unrelated helpers on an abstract base whose subclasses supply the work, scaling,
 * constraint and page callbacks: view tweaks for alpha, visibility bits and icon tint;
 * overflow-aware long arithmetic; lenient string formatting; HTTP header validation; Reddit link
 * parsing; a recursive trie writer for okio buffers; and parsers for saved-post and story-tray
 * JSON. Companion fields hold the only shared state: an alpha fallback switch, a reflective field
 * that is looked up once, and an instant-app result cached per application context. Several
 * helpers build on each other: both header builders run checkHeaderName then checkHeaderValue on
 * every pair, lenientFormat renders each argument through lenientToString, parseSavesPage relies
 * on optNonBlankString and objects(), and parseStoriesTray first gathers buckets with
 * collectStoryBuckets. enqueueWork only works when the instance is also a WorkManagerImpl.
 */
package app.util

import app.storage.DelegatingAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import callbacks.CallbackDispatcher
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.google.common.util.concurrent.ListenableFuture
import dom.DocumentNode
import dom.HtmlDocument
import dom.Node
import dom.NodeIterator
import app.download.model.StoryTrayEntry
import futures.Checker
import futures.Constraint
import futures.WorkSpec
import html.HtmlParser
import java.io.Serializable
import java.lang.reflect.Field
import java.math.RoundingMode
import java.net.URI
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Spliterator
import java.util.Spliterators
import java.util.logging.Level
import java.util.logging.Logger
import java.util.stream.Stream
import java.util.stream.StreamSupport
import kotlin.math.min
import kotlinx.coroutines.Deferred
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.internal.format
import okhttp3.internal.isSensitiveHeader
import okio.Buffer
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import runnables.EnqueueRunnable
import app.facebook.saved.FacebookSavedCollection
import app.facebook.saved.FacebookSavedPage
import app.facebook.saved.FacebookSavedPost
import scaling.ScaleTarget
import app.stories.StoriesPage
import app.stories.StoryMediaParser
import app.media.MediaUtils
import work.WorkLogger
import work.WorkRequestInfo
import workmanager.Enqueue
import workmanager.WorkManagerImpl

/**
 * Subclasses implement the abstract callbacks. The concrete members either act on the views and
 * values passed in or, for enqueueWork, on this instance cast to WorkManagerImpl.
 */
abstract class CoreUtils {

    /**
     * Writes the transition alpha while that property is usable. On the first NoSuchMethodError it
     * turns the shared useCompatAlpha switch off, and from then on this method and
     * getTransitionAlpha both use plain alpha.
     */
    fun setTransitionAlpha(view: View, alpha: Float) {
        if (useCompatAlpha) {
            try {
                view.transitionAlpha = alpha
            } catch (e: NoSuchMethodError) {
                // The switch is flipped before falling back, so later calls skip the failing
                // property entirely.
                useCompatAlpha = false
                view.alpha = alpha
            }
        } else {
            view.alpha = alpha
        }
    }

    /**
     * Replaces only the visibility bits of the view's private mViewFlags field through reflection,
     * leaving every other flag bit as it was.
     */
    fun setViewVisibilityFlags(view: View, visibility: Int) {
        // The field is looked up once. The fetched flag is set even when the lookup fails, so a
        // missing field is not searched for again and the method then does nothing.
        if (!viewFlagsFieldFetched) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags").also {
                    it.isAccessible = true
                }
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ")
            }
            viewFlagsFieldFetched = true
        }
        if (viewFlagsField != null) {
            // An IllegalAccessException on the read or the write is swallowed, and a failed write
            // leaves the flags as they were.
            try {
                val oldFlags = (viewFlagsField)?.getInt(view).toString().toInt()
                // The mask built from VISIBLE, INVISIBLE and GONE (0, 4 and 8) clears both
                // visibility bits before the new value is ORed in. For example, flags with GONE
                // set, given VISIBLE, end with both bits cleared and every other bit unchanged.
                val newFlags = oldFlags and (View.VISIBLE or View.INVISIBLE or View.GONE).inv() or visibility
                viewFlagsField?.setInt(view, newFlags)
            } catch (ignored: IllegalAccessException) {
            }
        }
    }

    /**
     * Mirrors setTransitionAlpha and shares the same useCompatAlpha switch, so a failure in either
     * method makes both use plain alpha.
     */
    fun getTransitionAlpha(view: View): Float {
        return if (useCompatAlpha) {
            try {
                view.transitionAlpha
            } catch (e: NoSuchMethodError) {
                useCompatAlpha = false
                view.alpha
            }
        } else {
            view.alpha
        }
    }

    abstract fun onWorkSpecUpdated(oldWorkSpec: WorkSpec, newWorkSpec: WorkSpec)

    abstract fun animateScaleTo(target: ScaleTarget, targetW: Float, targetH: Float)

    abstract fun onThreadAssigned(workSpec: WorkSpec, thread: Thread)

    abstract fun checkOrderedPair(a: Checker, t1: Constraint, t2: Constraint): Boolean

    abstract fun checkObjectPair(t1: Checker, t2: Any?, obj: Any?): Boolean

    abstract fun checkTypedPair(g: Checker, t1: WorkSpec, t2: WorkSpec): Boolean

    /**
     * Wraps the single request in a list and hands it to an Enqueue continuation built on this
     * instance. The instance is cast to WorkManagerImpl, which throws ClassCastException when the
     * subclass is not one.
     */
    fun enqueueWork(workRequest: WorkRequestInfo) {
        val requests = Collections.singletonList(workRequest)
        val workManager = this as WorkManagerImpl
        if (requests.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        val continuation = Enqueue(workManager, requests)
        // Only a continuation that is not yet enqueued gets an EnqueueRunnable on the task thread.
        // Otherwise nothing is scheduled and its ids are logged as a warning.
        if (!continuation.isEnqueued) {
            val runnable = EnqueueRunnable(continuation)
            workManager.taskExecutor.executeOnTaskThread(runnable)
        } else {
            WorkLogger.getInstance().warning(
                Enqueue.TAG,
                "Already enqueued work ids (${TextUtils.join(", ", continuation.ids)})"
            )
        }
    }

    abstract fun onError(e: Throwable?)

    abstract fun onPageLoaded(parse: StoryMediaParser)

    companion object {
        // Starts true and only ever goes to false, set by either alpha method on
        // NoSuchMethodError. It is never reset.
        @JvmField
        var useCompatAlpha = true

        // Reflective handle to View.mViewFlags. It stays null until fetched, and also when the
        // lookup failed.
        @JvmField
        var viewFlagsField: Field? = null

        // Guards the one-time lookup in setViewVisibilityFlags.
        @JvmField
        var viewFlagsFieldFetched = false

        // Cached isInstantApp result, valid only for the application context stored in appContext.
        // Both are read and replaced inside the synchronized isInstantApp2.
        @JvmField
        var instantAppCache: Boolean? = null

        // The application context the cached instant-app answer belongs to, compared by identity.
        @JvmField
        var appContext: Context? = null

        // Tints the icon with one colour picked from a stateful tint list, using the combined
        // drawable state of the layout and the button. If the drawable is missing, or the list is
        // null or not stateful, nothing changes.
        @JvmStatic
        fun tintIcon(
            inputLayout: TextInputLayout, checkableImageButton: CheckableImageButton,
            iconTintList: ColorStateList?
        ) {
            val icon = checkableImageButton.getDrawable()
            if (checkableImageButton.getDrawable() != null && iconTintList != null &&
                iconTintList.isStateful()
            ) {
                val inputDrawableState: IntArray = inputLayout.getDrawableState()
                val checkableImageButtonState: IntArray = checkableImageButton.getDrawableState()
                // copyOf keeps the layout's states at the front and pads the rest with zeros. The
                // arraycopy below fills that padded tail with the button's states, so a colour
                // keyed on either view's state matches.
                val mergedState: IntArray = inputDrawableState.copyOf(
                    inputDrawableState.size + checkableImageButtonState.size
                )
                java.lang.System.arraycopy(
                    checkableImageButtonState, 0, mergedState, inputDrawableState.size,
                    checkableImageButtonState.size
                )
                val color = iconTintList.getColorForState(mergedState, iconTintList.getDefaultColor())
                // mutate gives this button its own drawable state, so the tint does not spread to
                // other drawables loaded from the same resource.
                val icon2 = icon!!.mutate()
                DrawableCompat.setTintList(icon2, ColorStateList.valueOf(color))
                checkableImageButton.setImageDrawable(icon2)
            }
        }

        // Multiplies two longs, saturating at Long.MIN_VALUE or Long.MAX_VALUE on overflow.
        @JvmStatic
        fun saturatedMultiply(a: Long, b: Long): Long {
            // nlz(x) + nlz(~x) counts the redundant sign bits of x, and a sum above 65 leaves room
            // for the product, so it is returned directly. For example, 3 and 5 give 62 + 61 = 123
            // and return 15.
            val leadingZeros: Int = java.lang.Long.numberOfLeadingZeros(a) + java.lang.Long.numberOfLeadingZeros(
                a.inv()
            ) + java.lang.Long.numberOfLeadingZeros(b) + java.lang.Long.numberOfLeadingZeros(b.inv())
            if (leadingZeros > Long.SIZE_BITS + 1) {
                return a * b
            }
            // The sign bit of a xor b is 1 only when the signs differ, and adding it wraps
            // MAX_VALUE to MIN_VALUE. Same signs therefore saturate high and different signs
            // saturate low.
            val limit: Long = Long.MAX_VALUE + ((a xor b) ushr (Long.SIZE_BITS - 1))
            // A sum below 64 always overflows: 2^32 times 2^32 gives 31 + 31 = 62 and returns
            // MAX_VALUE. MIN_VALUE times a negative a is also caught here, since for a = -1 the
            // division check below would accept MIN_VALUE as the product.
            if ((leadingZeros < Long.SIZE_BITS) or ((b == Long.MIN_VALUE) and (a < 0L))) {
                return limit
            }
            val product: Long = a * b
            // In the 64 to 65 band the product is computed and verified by dividing back. A zero a
            // cannot overflow and would otherwise divide by zero.
            return if (a == 0L || product / a == b) {
                product
            } else limit
        }

        // Builds the JSON comments endpoint for a Reddit link by taking the post id from a
        // comments path, a gallery path or a redd.it short link. URI throws URISyntaxException on
        // malformed input, and a link with no host throws IllegalArgumentException.
        @JvmStatic
        fun toCommentsJsonUrl(link: String): String {
            val uri = URI(link.trim())
            var host = uri.host
                ?: throw IllegalArgumentException("Invalid Reddit URL")
            host = host.lowercase(Locale.ROOT)

            val hostNoWww = host.removePrefix("www.")

            // rawPath keeps percent-escapes, so the id regexes see the path exactly as written in
            // the link.
            val path = uri.rawPath ?: ""

            val postId: String? = when {
                "/comments/" in path ->
                    commentsRegex.find(path)
                        ?.groupValues
                        ?.get(1)

                "/gallery/" in path ->
                    galleryRegex.find(path)
                        ?.groupValues
                        ?.get(1)

                hostNoWww == "redd.it" ->
                    path.trimStart('/')
                        .substringBefore('/')

                else -> {
                    val slug = path.trimEnd('/')
                    return "https://www.reddit.com$slug.json?raw_json=1"
                }
            }

            // idRegex admits only ASCII letters and digits, so redd.it slugs with any other
            // character are rejected here as well.
            val safeId = postId
                ?.takeIf { idRegex.matches(it) }
                ?: return "https://www.reddit.com/comments/.json?raw_json=1"

            return "https://www.reddit.com/comments/$safeId.json?raw_json=1"
        }

        // Each pattern captures the alphanumeric segment after comments/ or gallery/ when that
        // word starts the path or follows a slash. The segment must end at a slash or at the end
        // of the path, so "/comments/ab_c" does not match.
        private val commentsRegex = Regex("(?:^|/)comments/([A-Za-z0-9]+)(?:/|$)")
        private val galleryRegex = Regex("(?:^|/)gallery/([A-Za-z0-9]+)(?:/|$)")
        private val idRegex = Regex("[A-Za-z0-9]+")

        // Returns the bare post id from a comments path, then a gallery path, then a redd.it short
        // link, or an empty string when none applies. Unlike toCommentsJsonUrl it runs the regexes
        // without a substring pre-check, and a missing host only rules out the redd.it branch.
        @JvmStatic
        fun extractPostId(link: String): String {
            val uri = URI(link.trim())

            val host = uri.host
                ?.lowercase(Locale.ROOT)
                ?.removePrefix("www.")
                .orEmpty()

            val path = uri.rawPath ?: ""

            val id = commentsRegex.find(path)?.groupValues?.get(1)
                ?: galleryRegex.find(path)?.groupValues?.get(1)
                ?: when (host) {
                    "redd.it" -> {
                        path.trimStart('/')
                            .substringBefore('/')
                            .takeIf { it.isNotBlank() }
                    }
                    else -> null
                }

            return id ?: ""
        }

        // Sets focus, click, press, long-click and accessibility importance from whether the icon
        // already has a click listener and whether a long-click listener is given. The long-click
        // listener is only tested for null here; it is not attached.
        @JvmStatic
        fun setupClickableIcon(icon: CheckableImageButton, longClickListener: View.OnLongClickListener?) {
            val isClickable: Boolean = icon.hasOnClickListeners()
            // Focus and accessibility follow either listener, while clickable and pressable follow
            // only the click listener. A long-click-only icon therefore stays focusable but not
            // clickable.
            val shouldTakeAccessibilityFocus = isClickable || longClickListener != null
            icon.setFocusable(shouldTakeAccessibilityFocus)
            icon.setClickable(isClickable)
            icon.setPressable(isClickable)
            icon.setLongClickable(longClickListener != null)
            ViewCompat.setImportantForAccessibility(
                icon, if (shouldTakeAccessibilityFocus)
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES
                else
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
            )
        }

        // Stores the surrounding text and two integers in the EditorInfo extras under the
        // EditorInfoCompat key names, creating the Bundle first when it is absent.
        @JvmStatic
        fun putSurroundingText(
            editorInfo: EditorInfo,
            text: CharSequence?,
            offset: Int,
            length: Int
        ) {
            if (editorInfo.extras == null) {
                editorInfo.extras = Bundle()
            }
            val extras: Bundle = editorInfo.extras
            // The text is copied into a SpannableStringBuilder, so later edits to the caller's
            // text do not reach the stored value. A null text is stored as null.
            val surroundingText = if (text != null) SpannableStringBuilder(text) else null
            extras.putCharSequence(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
                surroundingText
            )
            // offset goes under the selection-head key and length under the selection-end key.
            extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", offset)
            extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", length)
        }

        // Exposes a NodeIterator over the document as a sequential Stream of unknown size,
        // declaring its elements distinct, ordered and non-null to the stream framework.
        @JvmStatic
        fun streamOf(document: HtmlDocument, type: Class<*>?): Stream<Any?> =
            NodeIterator<Any?>(document, type).let {
                StreamSupport.stream(
                    Spliterators.spliteratorUnknownSize(
                        it,
                        Spliterator.DISTINCT or Spliterator.ORDERED or Spliterator.NONNULL
                    ), false
                )
            }

        // Yields the value only when it is a String that is not blank. Missing keys, numbers,
        // booleans, JSONObject.NULL and whitespace-only strings all give null.
        @JvmStatic
        fun optNonBlankString(key: String, json: JSONObject): String? =
            (json.opt(key) as? String)?.takeIf {
                it.isNotBlank()
            }

        // Replaces each "%s" in turn with the next argument rendered by lenientToString and never
        // throws on a count mismatch. For example, ("a %s b %s", 1) gives "a 1 b %s", and ("x %s",
        // 1, 2, 3) gives "x 1 [2, 3]".
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            // The guess of 16 characters per argument only sizes the buffer at the start; longer
            // values just make it grow.
            val builder = StringBuilder(template.length + 16 * args.size)
            var templateStart = 0
            var i = 0
            while (i < args.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(lenientToString(args[i]))
                templateStart = placeholderStart + 2
                i++
            }
            builder.append(template, templateStart, template.length)

            // Arguments without a placeholder are appended in square brackets.
            if (i < args.size) {
                builder.append(" [").append(lenientToString(args[i++]))
                while (i < args.size) {
                    builder.append(", ").append(lenientToString(args[i++]))
                }
                builder.append(']')
            }

            return builder.toString()
        }

        // Renders null as "null" and catches any Exception from toString, logging it at WARNING
        // and returning "<ClassName@hexIdentityHash threw ExceptionClass>". One bad argument
        // therefore cannot break a whole message.
        @JvmStatic
        fun lenientToString(o: Any?): String {
            if (o == null) {
                return "null"
            }
            return try {
                o.toString()
            } catch (e: Exception) {
                val objectToString = o.javaClass.getName() +
                        '@' + Integer.toHexString(System.identityHashCode(o))

                Logger.getLogger("com.google.common.base.Strings")
                    .logp(
                        Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                        "Exception during lenientFormat for $objectToString", e
                    )
                "<" + objectToString + " threw " + e.javaClass.getName() + ">"
            }
        }

        // Unlike tintIcon, a null or non-stateful tint list is applied as it is, and an optional
        // tint mode is set too. A stateful list is collapsed into one colour from the merged
        // states of the layout and the button.
        @JvmStatic
        fun tintIconWithMode(
            inputLayout: TextInputLayout,
            checkableImageButton: CheckableImageButton,
            iconTintList: ColorStateList?,
            iconTintMode: PorterDuff.Mode?
        ) {
            var icon = checkableImageButton.drawable
            if (icon != null) {
                // Mutating first keeps the tint from reaching other drawables that share state
                // with this one.
                icon = icon.mutate()
                if (iconTintList != null && iconTintList.isStateful()) {
                    val inputDrawableState = inputLayout.drawableState
                    val checkableImageButtonState = checkableImageButton.drawableState
                    val mergedState = IntArray(inputDrawableState.size + checkableImageButtonState.size)
                    System.arraycopy(
                        inputDrawableState, 0, mergedState, 0,
                        inputDrawableState.size
                    )
                    System.arraycopy(
                        checkableImageButtonState, 0, mergedState, inputDrawableState.size,
                        checkableImageButtonState.size
                    )
                    val color = iconTintList.getColorForState(mergedState, iconTintList.getDefaultColor())
                    DrawableCompat.setTintList(icon, ColorStateList.valueOf(color))
                } else {
                    DrawableCompat.setTintList(icon, iconTintList)
                }
                if (iconTintMode != null) {
                    DrawableCompat.setTintMode(icon, iconTintMode)
                }
            }
            // mutate may return the same instance, so the drawable is reassigned only when it
            // changed. A null drawable is left in place.
            if (checkableImageButton.drawable !== icon) {
                checkableImageButton.setImageDrawable(icon)
            }
        }

        @JvmStatic
        fun toFlow(deferred: Deferred<*>): ListenableFuture<*> =
            MediaUtils.createTask(CallbackDispatcher(3, deferred))

        // Writes one trie node for byteStrings[fromIndex until toIndex] into buffer, recursing into child nodes.
        @JvmStatic
        fun writeTrieNode(
            nodeOffset: Long, buffer: Buffer,
            byteStringOffset: Int,
            byteStrings: ArrayList<ByteString>,
            fromIndex: Int,
            toIndex: Int, indexes: ArrayList<Number>
        ) {
            // Writes a flat sequence of ints in which child links are negated positions, counted
            // in ints from nodeOffset. A select node starts with a positive branch count and a
            // scan node with a negated prefix length. Entries in the range must be ordered so that
            // strings sharing a byte at byteStringOffset are adjacent, because branches are cut at
            // each change of that byte.
            var from = fromIndex
            // An empty range, or any string shorter than byteStringOffset, is rejected with
            // IllegalArgumentException.
            require(from < toIndex)
            for (i in from until toIndex) {
                require(byteStrings[i].size >= byteStringOffset)
            }

            var prefixIndex = -1

            // A string ending exactly at this offset is itself a match at this node. Its index
            // becomes the node's prefixIndex and it is dropped from the range; when there is none,
            // -1 is written.
            if (byteStringOffset == byteStrings[from].size) {
                prefixIndex = indexes[from].toInt()
                from++
            }

            // Different first and last bytes mean the range splits into several branches, so a
            // select node is written. Equal bytes mean every string shares at least that byte, and
            // the scan node below is written instead.
            if (byteStrings[from][byteStringOffset] !=
                byteStrings[toIndex - 1][byteStringOffset]
            ) {
                var selectChoiceLength = 1
                for (i in from + 1 until toIndex) {
                    if (byteStrings[i - 1][byteStringOffset] != byteStrings[i][byteStringOffset]) {
                        selectChoiceLength++
                    }
                }

                // expectedBytes is this node's end position in ints: the ints already in buffer,
                // plus nodeOffset, plus the count and prefixIndex, plus one byte and one link per
                // branch. For "ab" and "ac" at offset 1 on an empty buffer at offset 0, that is 0
                // + 0 + 2 + 4 = 6.
                val expectedBytes = buffer.size / Int.SIZE_BYTES + nodeOffset +
                        2 + selectChoiceLength * 2

                buffer.writeInt(selectChoiceLength)
                buffer.writeInt(prefixIndex)
                for (i in from until toIndex) {
                    val b = byteStrings[i][byteStringOffset]
                    if (i == from || b != byteStrings[i - 1][byteStringOffset]) {
                        // Bytes are written unsigned, so 0xff appears as 255 rather than -1.
                        buffer.writeInt(b.toInt() and 0xff)
                    }
                }

                // Child nodes go to a side buffer, so their positions can be computed from its
                // growing size and they land right after this node's link table.
                val childNodes = Buffer()
                var rangeStart = from
                while (rangeStart < toIndex) {
                    val byteAt = byteStrings[rangeStart][byteStringOffset]

                    var rangeEnd = toIndex
                    for (i in rangeStart + 1 until toIndex) {
                        if (byteAt != byteStrings[i][byteStringOffset]) {
                            rangeEnd = i
                            break
                        }
                    }

                    // A branch holding one string that ends on this byte links straight to that
                    // string's index. Any other branch gets the negated position of its child
                    // node, which is built from the next byte. In the "ab"/"ac" example both
                    // branches write their indexes directly.
                    if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStrings[rangeStart].size) {
                        buffer.writeInt(indexes[rangeStart].toInt())
                    } else {
                        buffer.writeInt((expectedBytes + childNodes.size / Int.SIZE_BYTES).toInt() * -1)
                        writeTrieNode(expectedBytes, childNodes, byteStringOffset + 1, byteStrings, rangeStart, rangeEnd, indexes)
                    }

                    rangeStart = rangeEnd
                }

                buffer.writeAll(childNodes)
                return
            }

            // Scan branch: counts the bytes that the first and last strings share from this
            // offset; in a sorted range, every string between them shares these too. For example,
            // "abc" and "abd" at offset 0 give a prefix length of 2.
            var prefixLength = 0
            val start = min(byteStrings[from].size, byteStrings[toIndex - 1].size)
            for (i in byteStringOffset until start) {
                if (byteStrings[from][i] != byteStrings[toIndex - 1][i]) {
                    break
                }
                prefixLength++
            }

            // For "abc" and "abd" at offset 0 on an empty buffer, this node writes -2, -1, 97, 98
            // and then a link to position 2 + 2 + 1 = 5, where the select node for 'c' and 'd'
            // begins.
            val expectedBytes = buffer.size / Int.SIZE_BYTES + nodeOffset +
                    2 + prefixLength + 1

            buffer.writeInt(prefixLength * -1)
            buffer.writeInt(prefixIndex)
            for (i in byteStringOffset until byteStringOffset + prefixLength) {
                buffer.writeInt(byteStrings[from][i].toInt() and 0xff)
            }

            // A single remaining string must end exactly after the prefix, or
            // IllegalStateException is thrown. Its index is then written in place of a child link.
            if (from + 1 == toIndex) {
                if (byteStringOffset + prefixLength != byteStrings[from].size) {
                    throw IllegalStateException("Check failed.")
                }
                buffer.writeInt(indexes[from].toInt())
                return
            }

            val childNodes = Buffer()
            // childNodes is still empty at this point, so the link is simply the negated
            // expectedBytes.
            buffer.writeInt((expectedBytes + childNodes.size / Int.SIZE_BYTES).toInt() * -1)
            writeTrieNode(
                expectedBytes, childNodes, byteStringOffset + prefixLength, byteStrings, from,
                toIndex, indexes
            )

            buffer.writeAll(childNodes)
        }

        // Accepts only non-empty names made of printable ASCII from '!' to '~'. Spaces, tabs,
        // control characters and non-ASCII characters throw IllegalArgumentException naming the
        // character code and its index.
        @JvmStatic
        fun checkHeaderName(name: String) {
            if (name.length <= 0) {
                throw IllegalArgumentException("name is empty")
            }
            for (i in 0 until name.length) {
                val c = name[i]
                if ('!' > c || c >= '\u007f') {
                    throw IllegalArgumentException(
                        format("Unexpected char %#04x at %d in header name: %s", c.code, i, name)
                    )
                }
            }
        }

        // Allows tab and printable ASCII from space to '~' and rejects other control and non-ASCII
        // characters; an empty value passes. When isSensitiveHeader(name) is true, the value is
        // left out of the exception message.
        @JvmStatic
        fun checkHeaderValue(value: String, name: String) {
            for (i in 0 until value.length) {
                val c = value[i]
                if (c != '\t' && (' ' > c || c >= '\u007f')) {
                    throw IllegalArgumentException(
                        format("Unexpected char %#04x at %d in %s value", c.code, i, name) +
                                (if (isSensitiveHeader(name)) "" else ": $value")
                    )
                }
            }
        }

        // Overflow is only possible when a and b share a sign and the result's sign differs. For
        // example, Long.MAX_VALUE + 1 wraps to negative, so a xor result is negative while a xor b
        // is not, and ArithmeticException is thrown.
        @JvmStatic
        fun checkedAdd(a: Long, b: Long): Long {
            val result = a + b
            if (!(((a xor b) < 0L) or ((a xor result) >= 0L))) {
                throw ArithmeticException("overflow: checkedAdd($a, $b)")
            }
            return result
        }

        // Walks the JSON depth first and appends every "unified_stories_buckets" object that has
        // "edges" or "page_info", parents before descendants and in the order keys() yields. It
        // keeps descending after a match, so nested bucket objects are collected too, and non-JSON
        // values are ignored.
        @JvmStatic
        fun collectStoryBuckets(
            element: Any?,
            buckets: ArrayList<JSONObject>
        ) {
            when (element) {
                is JSONObject -> {
                    element.optJSONObject("unified_stories_buckets")
                        ?.takeIf { it.has("edges") || it.has("page_info") }
                        ?.let(buckets::add)

                    element.keys().forEach { key ->
                        collectStoryBuckets(element.opt(key), buckets)
                    }
                }

                is JSONArray -> {
                    for (index in 0 until element.length()) {
                        collectStoryBuckets(element.opt(index), buckets)
                    }
                }
            }
        }

        // Maps 0 to 3 and 5 to 6 to fixed scale types. 4 and every unlisted value fall through to
        // CENTER, and MATRIX is never returned.
        @JvmStatic
        fun toScaleType(value: Int): ImageView.ScaleType = when (value) {
            0 -> ImageView.ScaleType.FIT_XY
            1 -> ImageView.ScaleType.FIT_START
            2 -> ImageView.ScaleType.FIT_CENTER
            3 -> ImageView.ScaleType.FIT_END
            5 -> ImageView.ScaleType.CENTER_CROP
            6 -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER
        }

        // Keeps the truncated quotient when there is no remainder. Otherwise it moves the quotient
        // one step away from zero, in the sign of the exact result, when the mode asks for it. A
        // zero q throws ArithmeticException from the division.
        @JvmStatic
        fun divide(p: Long, q: Long, mode: RoundingMode): Long {
            val div = p / q
            val rem = p - q * div
            if (rem == 0L) {
                return div
            }
            // 1 if p and q have the same sign, -1 otherwise
            val signum = ((p xor q) shr 63).toInt() or 1
            val increment = when (mode) {
                RoundingMode.UNNECESSARY -> {
                    if (rem != 0L) throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    false
                }
                RoundingMode.DOWN -> false
                // FLOOR increments only negative quotients and CEILING only positive ones. For
                // example, p = -7 and q = 2 truncate to -3, which becomes -4 under FLOOR.
                RoundingMode.FLOOR -> signum < 0
                RoundingMode.UP -> true
                RoundingMode.CEILING -> signum > 0
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    val absRem = Math.abs(rem)
                    // Equals 2|rem| - |q| without doubling: zero is an exact tie and a positive
                    // value is past the half. Under HALF_EVEN, p = 5 with q = 2 stays at 2 because
                    // 2 is even, p = 7 rounds 3 up to 4, and p = -7 gives -4.
                    val cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem)
                    if (cmpRemToHalfDivisor == 0L) {
                        mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (1L and div) != 0L)
                    } else {
                        cmpRemToHalfDivisor > 0L
                    }
                }
                else -> throw AssertionError()
            }
            return if (increment) div + signum else div
        }

        // Binary GCD of two non-negative longs.
        @JvmStatic
        fun gcd(a: Long, b: Long): Long {
            // Both inputs must be non-negative, and gcd(0, b) is b. For gcd(12, 18), the odd parts
            // are 3 and 9 with 2 and 1 trailing zeros; 3 - 9 makes y 3 and x 6, shifted to 3, so
            // the result is 3 shifted left by min(2, 1), which is 6.
            require(a >= 0) { "a ($a) must be >= 0" }
            require(b >= 0) { "b ($b) must be >= 0" }
            if (a == 0L) {
                return b
            }
            if (b == 0L) {
                return a
            }
            val aTwos = java.lang.Long.numberOfTrailingZeros(a)
            var x = a shr aTwos
            val bTwos = java.lang.Long.numberOfTrailingZeros(b)
            var y = b shr bTwos
            while (x != y) {
                // Branch-free step: minDeltaOrZero is delta when it is negative and 0 otherwise.
                // So y becomes min(x, y), and x becomes |x - y| with its trailing zeros stripped,
                // which keeps both odd.
                val delta = x - y
                val minDeltaOrZero = (delta shr 63) and delta
                val absDelta = delta - minDeltaOrZero - minDeltaOrZero
                y += minDeltaOrZero
                x = absDelta shr java.lang.Long.numberOfTrailingZeros(absDelta)
            }
            return x shl min(aTwos, bTwos)
        }

        // Returns the stored value for key, or defaultValue when the preferences have no entry for
        // it.
        @JvmStatic
        fun getOrDefault(
            preferences: MutablePreferences,
            key: Preferences.Key<*>,
            defaultValue: Serializable
        ): Any {
            return preferences[key] ?: defaultValue
        }

        // Returns the cached answer only when it was computed for the same application context
        // object. Any other context recomputes it from PackageManager.isInstantApp and replaces
        // both cache fields, and @Synchronized keeps the two fields consistent across threads.
        @JvmStatic
        @Synchronized
        fun isInstantApp2(context: Context): Boolean {
            val applicationContext: Context = context.getApplicationContext()
            val cachedContext = appContext
            if (cachedContext != null) {
                val cached = instantAppCache
                if (cached != null && cachedContext === applicationContext) {
                    return cached
                }
            }
            // Clearing first means that, if isInstantApp throws, no result stays cached for the
            // old context and the next call recomputes.
            instantAppCache = null
            val isInstant = applicationContext.packageManager.isInstantApp
            instantAppCache = isInstant
            appContext = applicationContext
            return isInstant
        }

        // A null array gives an empty list, and elements that are not JSON objects are skipped
        // rather than causing a failure.
        @JvmStatic
        fun JSONArray?.objects(): ArrayList<JSONObject> =
            (0 until (this?.length() ?: 0))
                .mapNotNullTo(ArrayList()) { this?.optJSONObject(it) }

        // Builds headers in the map's iteration order after trimming each name and value and
        // validating the pair. Any bad pair throws IllegalArgumentException before Headers is
        // built.
        @JvmStatic
        fun toHeaders(headers: LinkedHashMap<String, String>): Headers {
            // Two slots per entry, filled as name then value.
            val namesAndValues = Array(headers.size * 2) { "" }
            var i = 0
            for ((key, value) in headers) {
                val name = key.trim()
                val trimmedValue = value.trim()
                checkHeaderName(name)
                checkHeaderValue(trimmedValue, name)
                namesAndValues[i] = name
                namesAndValues[i + 1] = trimmedValue
                i += 2
            }
            return Headers.headersOf(*namesAndValues)
        }

        // Requires an even count and works on a clone, so the caller's array is not trimmed in
        // place. It throws for null entries, which Java callers can pass despite the non-null
        // type, then trims every entry and validates them in pairs.
        @JvmStatic
        fun headersOf(vararg namesAndValues: String): Headers {
            require(namesAndValues.size % 2 == 0) { "Expected alternating header names and values" }

            @Suppress("UNCHECKED_CAST")
            val namesAndValues = namesAndValues.clone() as Array<String>
            for (i in 0 until namesAndValues.size) {
                @Suppress("SENSELESS_COMPARISON")
                require(namesAndValues[i] != null) { "Headers cannot be null" }
                namesAndValues[i] = namesAndValues[i].trim()
            }
            for (i in namesAndValues.indices step 2) {
                val name = namesAndValues[i]
                val value = namesAndValues[i + 1]
                checkHeaderName(name)
                checkHeaderValue(value, name)
            }
            return Headers.headersOf(*namesAndValues)
        }

        // Searches the JSON depth first for the first "all_saves" object that parses into a page.
        // When a candidate fails the rules, the search moves on to its keys in keys() order, and
        // arrays are tried element by element.
        @JvmStatic
        fun parseSavesPage(element: Any?): FacebookSavedPage? {
            return when (element) {
                is JSONObject -> {
                    val saves = element.optJSONObject("all_saves")
                    val parsed = saves?.let { savesJson ->
                        val edges = savesJson.optJSONArray("edges") ?: return@let null
                        val pageInfo = savesJson.optJSONObject("page_info") ?: return@let null
                        // has_next_page must be a real boolean, and a page that claims more
                        // results must carry a non-blank end_cursor; otherwise this candidate is
                        // rejected.
                        val hasNext = pageInfo.opt("has_next_page") as? Boolean ?: return@let null
                        val nextCursor = optNonBlankString("end_cursor", pageInfo)
                        if (hasNext && nextCursor == null) return@let null

                        // Posts with a duplicate save id are collapsed by distinctBy below, which
                        // keeps the first occurrence.
                        val posts = edges.objects()
                            .mapNotNull { edge ->
                                val node = edge.optJSONObject("node") ?: return@mapNotNull null
                                // Only nodes typed "Save" by either field are kept. A node also
                                // needs a non-blank id and a savable object.
                                val isSavedNode = optNonBlankString("__typename", node) ==
                                        "Save" ||
                                        optNonBlankString(
                                            "__isContentCollectionItem",
                                            node
                                        ) == "Save"
                                if (!isSavedNode) return@mapNotNull null
                                val saveId = optNonBlankString("id", node)
                                    ?: return@mapNotNull null
                                val savable = node.optJSONObject("savable")
                                    ?: return@mapNotNull null
                                val sharedStory = node.optJSONObject("container_savable")
                                val permalink = optNonBlankString("savable_permalink", savable)
                                val savableUrl = optNonBlankString("url", savable)
                                val storyUrl = savable.optJSONObject("story")?.let { optNonBlankString("url", it) }
                                val containerPermalink = sharedStory?.let { optNonBlankString("savable_permalink", it) }
                                // The first candidate that OkHttp parses as an HTTP URL is used,
                                // in the order above. A post with none of them is dropped.
                                val postUrl = sequenceOf(permalink, savableUrl, storyUrl, containerPermalink)
                                    .filterNotNull()
                                    .firstOrNull { it.toHttpUrlOrNull() != null }
                                    ?: return@mapNotNull null
                                val attributeTexts = savable.optJSONArray("savable_attributes")
                                    .objects()
                                    .mapNotNull { optNonBlankString("text", it) }
                                val category = optNonBlankString("savable_default_category", savable) ?: ""
                                val savableType = optNonBlankString("__typename", savable)
                                    ?: optNonBlankString("__isSavable", savable)
                                // The author is the first actor name from container_savable's
                                // savable_actors, falling back to the first name in its story's
                                // actors, and is "" when neither exists.
                                val author = sharedStory
                                    ?.optJSONArray("savable_actors")
                                    .objects()
                                    .firstOrNull()
                                    ?.let { optNonBlankString("name", it) }
                                    ?: sharedStory
                                        ?.optJSONObject("story")
                                        ?.optJSONArray("actors")
                                        .objects()
                                        .firstOrNull()
                                        ?.let { optNonBlankString("name", it) }
                                // Collections without an id are dropped, and a missing name
                                // becomes "".
                                val collections = node.optJSONObject("containing_lists")
                                    ?.optJSONArray("nodes")
                                    .objects()
                                    .mapNotNull { collection ->
                                        FacebookSavedCollection(
                                            id = optNonBlankString("id", collection) ?: return@mapNotNull null,
                                            name = optNonBlankString("name", collection) ?: ""
                                        )
                                    }
                                val savableId = optNonBlankString("id", savable)
                                val savableTitle = savable.optJSONObject("savable_title")
                                    ?.let { optNonBlankString("text", it) }
                                val savableImage = savable.optJSONObject("savable_image")
                                    ?.let { optNonBlankString("uri", it) }
                                // A post counts as video when the savable type is Video or
                                // FBShorts, or when its category is VIDEO or REEL.
                                FacebookSavedPost(
                                    id = saveId,
                                    savableId = savableId,
                                    title = savableTitle ?: "",
                                    thumbnail = savableImage,
                                    url = postUrl,
                                    author = author ?: "",
                                    category = category,
                                    isVideo = savableType == "Video" ||
                                            savableType == "FBShorts" ||
                                            category in setOf("VIDEO", "REEL"),
                                    attributes = ArrayList<Any>(attributeTexts),
                                    collections = ArrayList(collections)
                                )
                            }
                            .distinctBy(FacebookSavedPost::id)

                        // When every edge fails to parse, this candidate counts as no match and
                        // the search continues. An empty edges array still yields an empty page.
                        if (edges.length() > 0 && posts.isEmpty()) return@let null

                        FacebookSavedPage(
                            posts = posts,
                            endCursor = nextCursor,
                            hasNextPage = hasNext
                        )
                    }
                    // Only when this object has no usable all_saves are its child values searched,
                    // and the first page found wins.
                    parsed ?: element.keys().asSequence().firstNotNullOfOrNull {
                        parseSavesPage(element.opt(it))
                    }
                }

                is JSONArray -> (0 until element.length()).firstNotNullOfOrNull {
                    parseSavesPage(element.opt(it))
                }

                else -> null
            }
        }

        // Merges every bucket found by collectStoryBuckets into one page. null means no bucket was
        // found, while buckets with no usable entries give an empty list.
        @JvmStatic
        fun parseStoriesTray(array: JSONArray?): StoriesPage? {
            val buckets = ArrayList<JSONObject>()
            collectStoryBuckets(array, buckets)
            if (buckets.isEmpty()) return null

            // Entries are keyed by bucket id, or by "name|imageUrl" when the id is empty.
            // putIfAbsent keeps the first entry for each key, and the linked map keeps first-seen
            // order.
            val storiesByKey = linkedMapOf<String, StoryTrayEntry>()
            val seenPostIds = linkedSetOf<String>()
            var cursor: String? = null
            var hasNext: Boolean? = null

            buckets.forEach { bucket ->
                val edges = bucket.optJSONArray("edges")
                edges.objects().mapNotNull { edge ->
                    val node = edge.optJSONObject("node") ?: return@mapNotNull null
                    // Owners whose unified_stories is flagged as empty are skipped.
                    if (node.optJSONObject("unified_stories")?.optBoolean("is_empty") == true) return@mapNotNull null

                    val bucketId = node.optString("id")
                    node.optJSONObject("story_bucket_owner")?.let { owner ->
                        val displayName = owner.optString("name")
                        // The profile picture uri wins and the cover image uri is the fallback. An
                        // entry needs a display name and one of these, or it is dropped.
                        val avatar = owner.optJSONObject("profilePic")?.optString("uri")
                            ?.takeIf { it.isNotEmpty() }
                            ?: owner.optJSONObject("coverImage")?.optString("uri").orEmpty()
                        if (displayName.isNotEmpty() && avatar.isNotEmpty()) {
                            StoryTrayEntry(bucketId, displayName, avatar)
                        } else {
                            null
                        }
                    }
                }.forEach { story ->
                    storiesByKey.putIfAbsent(
                        story.id.ifEmpty { "${story.name}|${story.imageUrl}" },
                        story
                    )
                }

                // Every edge's non-blank node id is recorded, including nodes skipped above for
                // being empty or for lacking a usable owner.
                edges.objects().forEach { edge ->
                    edge.optJSONObject("node")
                        ?.optString("id")
                        ?.takeIf { it.isNotBlank() }
                        ?.let(seenPostIds::add)
                }

                // Later buckets override cursor and hasNext only with usable values. A blank or
                // non-string end_cursor, or a non-boolean has_next_page, keeps the earlier value,
                // so cursors "A" then "" leave "A".
                bucket.optJSONObject("page_info")?.let { pageInfo ->
                    cursor = pageInfo.opt("end_cursor")?.let { token ->
                        (token as? String)?.takeIf { it.isNotBlank() }
                    } ?: cursor
                    hasNext = pageInfo.opt("has_next_page") as? Boolean ?: hasNext
                }
            }

            return StoriesPage(storiesByKey.values.toList(), seenPostIds, cursor, hasNext)
        }

        // Returns the document of the node's parent, cast to DelegatingAdapter, when that parent
        // is a DocumentNode. Any other parent gets a new DelegatingAdapter over a fresh
        // HtmlParser.
        @JvmStatic
        fun findRootHolder(node: Node): DelegatingAdapter {
            val root = node.parent()
            return if (root is DocumentNode) root.document as DelegatingAdapter
            else DelegatingAdapter(HtmlParser())
        }
    }
}
