/*
 * Implements many unrelated callback and factory interfaces in one class whose only state is kind,
 * an integer fixed at construction. getValue, setExtractorSource and setRetrieverSource branch on
 * kind, while every other method behaves the same for any kind, and several do nothing. The
 * companion holds shared instances for kinds 0 to 10 and a builder that reads a style resource. It
 * also holds a link classifier that maps an http or https URL to a Platform by its host, with
 * isPinterestHost covering the many country domains. No method changes kind.
 */
package app.core

import analytics.EventLogger
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import attrs.Styleables
import com.bumptech.glide.util.ByteBufferUtil
import androidx.core.util.Preconditions
import com.google.android.gms.internal.ads.a6_2
import com.google.android.gms.internal.ads.zl0
import com.google.android.gms.internal.measurement.b3_2
import com.google.android.gms.internal.measurement.b5
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.d4_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f4_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.q4_2
import com.google.android.gms.internal.measurement.s4_2
import com.google.android.gms.internal.measurement.u3_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.w4_2
import com.google.android.gms.internal.measurement.y4
import com.google.android.gms.internal.measurement.z4
import com.bumptech.glide.load.Options
import encode.FileEncoder
import com.google.android.datatransport.Priority
import gif.FrameLoader
import gif.GifImage
import inject.InstanceFactory
import insets.InsetsCallback
import com.google.firebase.crashlytics.internal.settings.Settings.SessionData
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import media.MediaOutputListener
import media.TrackOutputTarget
import org.json.JSONException
import org.json.JSONObject
import platforms.Platform
import app.provider.Provider
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import scheduling.PriorityConfig
import scheduling.ScheduleConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import settings.Settings
import settings.SettingsParser
import shape.FixedCornerSize
import shape.ShapeStyle
import themes.AttributeReader
import com.google.android.datatransport.runtime.time.Clock
import video.ByteBufferMediaSource
import video.ExtractorSourceSetter
import video.RetrieverSourceSetter
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

/**
 * kind picks the branch in getValue and in both data-source setters. A value matching no branch
 * takes that switch's else path.
 */
class MultiTypeHandler(
    val kind: Int
) : FlagSupplier, InstanceFactory, TrackOutputTarget, MediaOutputListener, Provider, EventLogger, ExtractorSourceSetter,
    RetrieverSourceSetter, Clock, FileEncoder, InsetsCallback, SettingsParser {

    companion object {

        /**
         * These shared instances line up with the getValue branches for kinds 0 to 9. TEN, like
         * any larger kind, takes its else branch.
         */
        @JvmField
        val ZERO: MultiTypeHandler = MultiTypeHandler(0)

        @JvmField
        val ONE: MultiTypeHandler = MultiTypeHandler(1)

        @JvmField
        val TWO: MultiTypeHandler = MultiTypeHandler(2)

        @JvmField
        val THREE: MultiTypeHandler = MultiTypeHandler(3)

        @JvmField
        val FOUR: MultiTypeHandler = MultiTypeHandler(4)

        @JvmField
        val FIVE: MultiTypeHandler = MultiTypeHandler(5)

        @JvmField
        val SIX: MultiTypeHandler = MultiTypeHandler(6)

        @JvmField
        val SEVEN: MultiTypeHandler = MultiTypeHandler(7)

        @JvmField
        val EIGHT: MultiTypeHandler = MultiTypeHandler(8)

        @JvmField
        val NINE: MultiTypeHandler = MultiTypeHandler(9)

        @JvmField
        val TEN: MultiTypeHandler = MultiTypeHandler(10)

        /**
         * Reads offsets, colors, a size and two resource ids from the style, builds a shape from
         * the two ids, recycles the typed array and returns a new kind 13 handler. A styleResId of
         * 0 fails the first check with IllegalArgumentException.
         */
        @JvmStatic
        fun fromStyleRes(
            context: Context,
            i: Int
        ): MultiTypeHandler {
            Preconditions.checkArgument(i != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
            val styledAttributes =
                context.obtainStyledAttributes(i, Styleables.calendarItem)
            val dimensionPixelOffset =
                styledAttributes.getDimensionPixelOffset(0, 0)
            val dimensionPixelOffset2 =
                styledAttributes.getDimensionPixelOffset(2, 0)
            val dimensionPixelOffset3 =
                styledAttributes.getDimensionPixelOffset(1, 0)
            val dimensionPixelOffset4 =
                styledAttributes.getDimensionPixelOffset(3, 0)
            val rect =
                Rect(
                    dimensionPixelOffset,
                    dimensionPixelOffset2,
                    dimensionPixelOffset3,
                    dimensionPixelOffset4
                )
            val colorStateList = AttributeReader.readColors(context, styledAttributes, 4)
            val colorStateList2 = AttributeReader.readColors(context, styledAttributes, 9)
            val colorStateList3 = AttributeReader.readColors(context, styledAttributes, 7)
            val dimensionPixelSize =
                styledAttributes.getDimensionPixelSize(8, 0)
            val resourceId =
                styledAttributes.getResourceId(5, 0)
            val resourceId2 =
                styledAttributes.getResourceId(6, 0)
            val cornerSize = FixedCornerSize(0)
            ShapeStyle.fromStyle(context, resourceId, resourceId2, cornerSize).build()
            // Recycling comes after every read, because a typed array must not be read once
            // recycled.
            styledAttributes.recycle()
            val handler = MultiTypeHandler(13)
            // Any negative offset throws IllegalArgumentException here, after recycling.
            Preconditions.checkArgumentNonnegative(rect.left)
            Preconditions.checkArgumentNonnegative(rect.top)
            Preconditions.checkArgumentNonnegative(rect.right)
            Preconditions.checkArgumentNonnegative(rect.bottom)
            return handler
        }

        @JvmStatic
        fun resolveSocialPlatform(
            link: String
        ): Platform? {
            // runCatching turns any exception thrown while parsing into a null uri.
            val parsed = runCatching {
                Uri.parse(
                    link.trim()
                )
            }

            val uri = parsed.getOrNull()
            if (uri != null) {
                val webSchemes = setOf("http", "https")
                val scheme = uri.scheme
                val lowerScheme = scheme?.lowercase(Locale.ROOT)
                if (lowerScheme in webSchemes) {
                    val host = uri.host
                    if (host != null) {
                        val lowerHost = host.lowercase(Locale.ROOT)
                        val bareHost =
                            lowerHost.removePrefix("www.")
                        if (bareHost.equals("facebook.com") || bareHost.endsWith(".facebook.com", false) || bareHost.equals("fb.watch")) {
                            return Platform.FACEBOOK
                        }
                        if (bareHost.equals("instagram.com") || bareHost.endsWith(".instagram.com", false)) {
                            return Platform.INSTAGRAM
                        }
                        if (bareHost.equals("threads.com") || bareHost.endsWith(".threads.com", false) || bareHost.equals("threads.net") || bareHost.endsWith(".threads.net", false)) {
                            return Platform.THREADS
                        }
                        if (bareHost.equals("pin.it") || isPinterestHost(bareHost)) {
                            return Platform.PINTEREST
                        }
                        if (bareHost.equals("tiktok.com") || bareHost.endsWith(".tiktok.com", false)) {
                            return Platform.TIKTOK
                        }
                        if (bareHost.equals("x.com") || bareHost.endsWith(".x.com", false) || bareHost.equals("twitter.com") || bareHost.endsWith(".twitter.com", false)) {
                            return Platform.X
                        }
                        if (bareHost.equals("reddit.com") || bareHost.endsWith(".reddit.com", false) || bareHost.equals("redd.it")) {
                            return Platform.REDDIT
                        }
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun isPinterestHost(
            host: String
        ): Boolean {
            // Country-specific Pinterest domain suffixes
            val countrySuffixes = setOf(
                *arrayOf(
                    "com", "fr", "de", "ch", "jp", "cl", "ca", "it", "co.uk", "nz", "ru", "com.au",
                    "at", "pt", "co.kr", "es", "com.mx", "dk", "ph", "th", "com.uy", "co", "nl",
                    "info", "kr", "ie", "vn", "com.vn", "ec", "mx", "in", "pe", "co.at", "hu",
                    "co.in", "co.nz", "id", "com.ec", "com.py", "tw", "be", "uk", "com.bo", "com.pe"
                )
            )
            if (host.equals("pinterest.com") || host.endsWith(".pinterest.com", false)) {
                return true
            }

            if (!countrySuffixes.isEmpty()) {
                val iterator = countrySuffixes.iterator()
                while (iterator.hasNext()) {
                    val suffix = iterator.next()
                    // Multi-part suffixes are matched whole. With co.uk, the host must equal
                    // pinterest.co.uk or end with .pinterest.co.uk, so a host ending in
                    // xpinterest.co.uk does not match.
                    if (host.equals("pinterest.$suffix") || host.endsWith(".pinterest.$suffix", false)) {
                        return true
                    }
                }
            }
            return false
        }
    }

    override fun onStart() {
    }

    /**
     * Both ints are ignored and a new DiscardingTrackOutput is returned on each call, so anything
     * written to the track is dropped.
     */
    override fun createEmptyState(
        i: Int,
        i2: Int
    ): TrackOutput {
        return DiscardingTrackOutput()
    }

    /**
     * Each branch returns one flag value for its kind. Kinds 0 and 2 narrow a Long to Int, kind 8
     * returns the Long unchanged, and all the others return Boolean. A value of another type makes
     * the cast throw ClassCastException.
     */
    override fun getValue(): Any? {
        return when (kind) {
            0 -> {
                // toInt keeps only the low 32 bits, so a Long outside the Int range would wrap.
                e3_2.z.c.get() as g3_2
                (g3_2.a.get() as Long).toInt()
            }
            1 -> {
                u3_2.z.c.get() as w3_2
                w3_2.b.get() as Boolean
            }
            2 -> {
                b3_2.z.get() as d3_2
                (d3_2.a.f(70, 1000L, "measurement.upload.max_events_per_bundle").get() as Long).toInt()
            }
            3 -> {
                q4_2.z.get() as s4_2
                // Kinds 3 to 6 use the same call and differ only in the int and flag name they
                // pass.
                s4_2.a.b(6, "measurement.rb.attribution.service", true).get() as Boolean
            }
            4 -> {
                q4_2.z.get() as s4_2
                s4_2.a.b(8, "measurement.rb.attribution.uuid_generation", true).get() as Boolean
            }
            5 -> {
                q4_2.z.get() as s4_2
                s4_2.a.b(
                    4,
                    "measurement.rb.attribution.service.enable_max_trigger_uris_queried_at_once",
                    true
                ).get() as Boolean
            }
            6 -> {
                q4_2.z.get() as s4_2
                s4_2.a.b(2, "measurement.rb.attribution.service.trigger_uris_high_priority", true).get() as Boolean
            }
            7 -> {
                w4_2.z.c.get() as y4
                y4.a.get() as Boolean
            }
            8 -> {
                b3_2.z.get() as d3_2
                d3_2.a.f(0, 10000L, "measurement.ad_id_cache_time").get() as Long
            }
            9 -> {
                d4_2.z.c.get() as f4_2
                f4_2.b.get() as Boolean
            }
            else -> {
                z4.z.c.get() as b5
                b5.a.get() as Boolean
            }
        }
    }

    override fun onCleared() {
    }

    override fun getTag(): String? {
        return null
    }

    /**
     * Builds Settings from a settings JSON object. optInt and optDouble return their default both
     * when a key is missing and when its value can't be coerced, so only features is required.
     */
    @Throws(JSONException::class)
    override fun parseSettings(
        source: MultiTypeHandler,
        `object`: JSONObject
    ): Settings {
        val optInt = `object`.optInt("settings_version", 0)
        val optInt3 = `object`.optInt("cache_duration", 3600)
        val optDouble = `object`.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val optDouble2 = `object`.optDouble("on_demand_backoff_base", 1.2)
        val optInt4 = `object`.optInt("on_demand_backoff_step_duration_seconds", 60)
        // With no "session" object the limits come from an empty object, so the result is
        // SessionData(8, 10).
        val m2 = if (`object`.has("session")) {
            val jSONObject = `object`.getJSONObject("session")
            val optInt2 =
                jSONObject.optInt("max_custom_exception_events", 8)
            SessionData(optInt2, 10)
        } else {
            val jSONObject2 = JSONObject()
            val optInt3 =
                jSONObject2.optInt("max_custom_exception_events", 8)
            SessionData(optInt3, 10)
        }
        // Unlike the opt calls, getJSONObject throws JSONException when features is absent or is
        // not an object.
        val jSONObject3 = `object`.getJSONObject("features")
        val features =
            a6_2(
                jSONObject3.optBoolean("collect_reports", true),
                jSONObject3.optBoolean("collect_anrs", false),
                jSONObject3.optBoolean("collect_build_ids", false)
            )
        // An explicit expires_at wins, and optLong gives 0 if it is present but not numeric.
        // Otherwise expiry is now plus cache_duration in seconds: for example, 3600 gives
        // currentTimeMillis + 3,600,000.
        val optLong = if (`object`.has("expires_at")) {
            `object`.optLong("expires_at")
        } else {
            // optInt3 here is the outer cache_duration value. The same name inside the session
            // else branch is a separate local.
            optInt3 * 1000L + System.currentTimeMillis()
        }
        return Settings(
            optLong,
            m2,
            features,
            optDouble,
            optDouble2,
            optInt4
        )
    }

    override fun adjustTimestamp(l: Long): Long {
        return l
    }

    /**
     * The event is ignored.
     */
    override fun logEvent(
        s: String,
        l: Long
    ) {
    }

    /**
     * Wall-clock time, so readings can jump if the device clock changes.
     */
    override fun getTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Builds a new ScheduleConfig on every call. DEFAULT and HIGHEST share one empty flag set, and
     * only VERY_LOW carries DEVICE_IDLE.
     */
    override fun get(): Any {
        // Kind 23 serves as the clock; getTime() reads System.currentTimeMillis whatever the kind.
        val clock = MultiTypeHandler(23)
        val map = HashMap<Priority, PriorityConfig>()
        val set: Set<SchedulerConfig.Flag> = Collections.emptySet()
        val defaultConfig = PriorityConfig(30000L, 86400000L, set)
        map.put(Priority.DEFAULT, defaultConfig)
        val highestConfig = PriorityConfig(1000L, 86400000L, set)
        map.put(Priority.HIGHEST, highestConfig)
        val flags: Set<SchedulerConfig.Flag> =
            Collections.unmodifiableSet(HashSet(Arrays.asList(SchedulerConfig.Flag.DEVICE_IDLE)))
        val veryLowConfig = PriorityConfig(86400000L, 86400000L, flags)
        map.put(Priority.VERY_LOW, veryLowConfig)
        // Every Priority value needs an entry, so adding a value to the enum without a
        // matching put here makes this throw.
        if (map.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        return ScheduleConfig(clock, map)
    }

    override fun onPause() {
    }

    /**
     * Adds system window insets onto the values held in padding and applies them with
     * setPaddingRelative, which takes start, top, end and bottom. The bottom inset is added to
     * padding.d, and padding.b passes through unchanged. padding is changed in place, so each call
     * adds onto the totals left by the previous one.
     */
    override fun applyWindowInsets(
        view: View,
        insets: androidx.core.view.WindowInsetsCompat,
        padding: zl0
    ): androidx.core.view.WindowInsetsCompat {
        val d = padding.d
        val a = insets.systemWindowInsetBottom
        padding.d = d + a
        val layoutDirection = view.layoutDirection
        // 1 when the layout is right-to-left
        var i = 1
        if (layoutDirection != 1) {
            i = 0
        }
        val b = insets.systemWindowInsetLeft
        val c = insets.systemWindowInsetRight
        val f = padding.a
        // Left and right insets swap under right-to-left, because start and end are relative.
        // Example with left 10, right 20 and padding.a and padding.c at 0: left-to-right gives
        // start 10 and end 20, while right-to-left gives start 20 and end 10.
        val f2 = if (i != 0) c else b
        padding.a = f + f2
        val f3 = padding.c
        val f4 = if (i == 0) c else b
        padding.c = f3 + f4
        val f5 = padding.a
        val i4 = padding.b
        val f6 = padding.c
        val i5 = padding.d
        view.setPaddingRelative(f5, i4, f6, i5)
        return insets
    }

    @Throws(IOException::class)
    override fun setExtractorSource(
        mediaExtractor: MediaExtractor,
        obj: Any?
    ) {
        // Kind 20 expects a ByteBuffer and wraps it in ByteBufferMediaSource. Every other kind
        // expects a ParcelFileDescriptor and passes its descriptor. Passing the other type throws
        // ClassCastException.
        when (kind) {
            20 -> {
                val byteBuffer = obj as ByteBuffer
                mediaExtractor.setDataSource(
                    ByteBufferMediaSource(byteBuffer)
                )
            }
            else -> {
                mediaExtractor.setDataSource((obj as ParcelFileDescriptor).fileDescriptor)
            }
        }
    }

    override fun onDataReady(
        seekMap: SeekMap
    ) {
    }

    override fun getEncodeStrategy(
        options: Options
    ): Int {
        return 1
    }

    /**
     * Writes the GIF's source bytes straight to file. The casts throw unless the resource holds a
     * GifImage whose frame loader is a FrameLoader. Returns true after a full write and false when
     * an IOException is caught; other exceptions propagate.
     */
    override fun encode(
        `object`: Any?,
        file: File,
        options: Options
    ): Boolean {
        val b = (`object` as Resource<*>).get() as GifImage
        return try {
            // asReadOnlyBuffer gives a view with its own position, so writing it out leaves the
            // decoder's buffer position untouched.
            val byteBuffer = (b.state.frameLoader as FrameLoader)
                .decoder
                .data
                .asReadOnlyBuffer()
            ByteBufferUtil.toFile(
                byteBuffer,
                file
            )
            true
        } catch (exception: IOException) {
            // Logging happens only when the GifEncoder tag is loggable at that level, and false
            // reports the failure either way.
            val isSuccessful =
                Log.isLoggable("GifEncoder", 5)
            if (isSuccessful) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", exception)
            }
            false
        }
    }

    /**
     * Follows the same kind 20 rule and the same casts as setExtractorSource, but for
     * MediaMetadataRetriever.
     */
    override fun setRetrieverSource(
        mediaMetadataRetriever: MediaMetadataRetriever,
        obj: Any?
    ) {
        when (kind) {
            20 -> {
                val byteBuffer = obj as ByteBuffer
                mediaMetadataRetriever.setDataSource(ByteBufferMediaSource(byteBuffer))
            }
            else -> {
                mediaMetadataRetriever.setDataSource((obj as ParcelFileDescriptor).getFileDescriptor())
            }
        }
    }

    override fun onResourceReady(
        b: BitmapPool,
        bitmap: Bitmap
    ) {
    }

    /**
     * The bundle is ignored; the method only writes a debug message, and only when the
     * FirebaseCrashlytics tag is loggable at that level.
     */
    override fun logSkippedEvent(
        bundle: Bundle
    ) {
        val hasReadableTag =
            Log.isLoggable("FirebaseCrashlytics", 3)
        if (hasReadableTag) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }
}
