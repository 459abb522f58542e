// Stand-ins for Google Mobile Ads internals (not served) that the merged classes' library branches name; only the members they use.
package com.google.android.gms.internal.ads

abstract class wz1 {
    abstract fun b(flag: Boolean)
}

object rl {
    @JvmField
    val Y6: Any? = null
}

class wx0 private constructor() {
    fun c(flag: Boolean) {
    }

    companion object {
        @JvmStatic
        fun f(context: android.content.Context?): wx0 = wx0()
    }
}

class xx0 private constructor() {
    fun g() {
    }

    companion object {
        @JvmStatic
        fun f(context: android.content.Context?): xx0 = xx0()
    }
}

class yx0 private constructor() {
    fun o() {
    }

    companion object {
        @JvmStatic
        fun i(context: android.content.Context?): yx0 = yx0()
    }
}

abstract class dg {
    abstract fun c()
}

abstract class uh {
    abstract fun d(state: Int)
}

abstract class gp

abstract class no0 {
    abstract fun e(event: Any?)
}

class ue(val type: Int)

class gg0(val receiver: Any?, val kind: Int, val context: android.content.Context?) : Runnable {
    override fun run() {
    }
}

abstract class pk0 {
    abstract val a: java.util.concurrent.Executor
}

abstract class ru0 {
    abstract var b: Boolean
    abstract val c: Any?
    abstract fun a(screenOff: Boolean, state: Any?)

    companion object {
        @JvmField
        val d: ru0? = null
    }
}

abstract class q50

abstract class ju {
    abstract val I: Any?
    abstract val H: Any?
    abstract fun j(): Any?
    abstract fun k(capabilities: Any?)
}

object vv1 {
    @JvmStatic
    fun a(context: android.content.Context?, intent: android.content.Intent?, attributes: q50?, device: android.media.AudioDeviceInfo?, current: Any?): Any? = current
}

abstract class ux {
    abstract fun k()
}

open class os0(val kind: Int, val flag: Byte) {
    open val C: Any? = null
}

abstract class cf

abstract class jv1

interface k80 {
    fun p(obj: Any?)
}

interface le0

abstract class kv1 {
    abstract fun b(value: Int)
    abstract fun c(value: Int)
    abstract fun d(value: Int)
}

interface vs1 {
    fun d(): Any?
}

abstract class j10 {
    abstract fun a(): android.content.Context
}

abstract class mw {
    abstract fun a(): e8_2
}

abstract class e8_2

abstract class px : java.util.concurrent.Executor

object qx {
    @JvmField
    val a: px? = null

    @JvmField
    val h: Any? = null
}

object ca1 {
    @JvmStatic
    fun g(value: Any?) {
        if (value == null) throw NullPointerException()
    }
}

object uw1 {
    @JvmStatic
    fun n() {
    }

    @JvmStatic
    fun o(builder: android.media.AudioAttributes.Builder) {
    }

    @JvmStatic
    fun g(): android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint =
        android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60)
}

object qm {
    @JvmField
    val a: Flag = Flag()

    class Flag {
        fun q(): Any? = false
    }
}

class ix(context: android.content.Context) {
    fun C(): Any? = null
}

object dt {
    @JvmStatic
    fun j(future: Any?, tag: String, executor: Any?) {
    }
}

abstract class mg0 {
    abstract fun e(eventFlag: Int, event: Any?)
}

abstract class jb_2 {
    abstract val c: Any?
}

// Clipping configuration builder; a is the start position in ms.
class iy {
    @JvmField
    var a: Long = 0L
}

abstract class x8_2 {
    // The file spec's start position and size, which seekTo sets.
    @JvmField
    var i: Long = 0

    @JvmField
    var n: Long = 0

    abstract val o: Any?
    abstract var b: String?
    abstract var e: String?
    abstract var m: Int

    // As Transformer's ExportResult.Builder: q the export error, m() resets, k() builds.
    @JvmField
    var q: Any? = null

    open fun m() {
    }

    abstract fun k(): transform.ExportedComposition
}

class vh0(val kind: Int, val target: Any?) : android.telephony.TelephonyCallback()

// The shaded LruCache base: c(key) creates a missing entry; b holds the entries, guarded by g.
open class g0_2(val maxSize: Int) {
    @JvmField
    val g: Any = Any()

    @JvmField
    var b: Any? = null

    open fun c(value: Any?): Any? = null
}

abstract class q2_2 {
    abstract val e: Long
    abstract val j: Long
}

// kotlinx-serialization-json's JSON writer over a char array (named in this package).
class ac_2(val writer: Any?)

// kotlinx-serialization-json's streaming decoder (named in this package); o() decodes a value.
class k90(val json: Any?, val mode: Any?, val lexer: Any?, val descriptor: Any?) {
    fun o(deserializer: Any?): Any? = throw UnsupportedOperationException()
}

abstract class ab_2

interface za_2 {
    fun j(value: ab_2)
}

abstract class rx {
    abstract fun c(value: ab_2)
}

abstract class m00

class uc_2(val kind: Int) {
    // As Firebase's rollouts state tracker: the current assignments.
    @JvmField
    val a: List<Any?> = ArrayList()
}

// Crashlytics' Settings.FeatureFlags (named in this package).
class a6_2(val collectReports: Boolean, val collectAnrs: Boolean, val collectBuildIds: Boolean)

// Material's ViewUtils.RelativePadding (named in this package): start a, top b, end c, bottom d.
class zl0(@JvmField var a: Int, @JvmField var b: Int, @JvmField var c: Int, @JvmField var d: Int)

// An ad listener whose o0() DelegatingAdapter.C calls.
abstract class a00 {
    abstract fun o0()
}

// jsoup's Token as GMA bundles it: z is the token type (6 is EOF); n() resets it.
abstract class dw0 {
    @JvmField
    var z: Int = 0

    open fun n() {
    }
}

// A position tracker (kind picks the variant).
class ew1(val kind: Int) {
    fun a(position: Int) {
    }
}

// media3's WebvttCueInfoBuilder as GMA bundles it: c is the text; a() gives the cue builder.
class p8_2 {
    @JvmField
    var c: CharSequence? = null

    fun a(): cue.CueBuilder = cue.CueBuilder().also { it.text = c }
}

interface qv0 {
    fun q(type: Int, startTime: Long, label: String?)

    fun x(type: Int, startTime: Long)
}

interface u00 {
    fun C(query: String?, placement: Int, template: String?, missing: Boolean)
}

// The User Messaging Platform's consent information, as its factory (ReportingComponent.d) builds it.
class h00(
    val application: Any?,
    val requestStore: Any?,
    val handler: Any?,
    val backgroundExecutor: Any?,
    val formLoader: Any?,
    val consentConfig: Any?,
    val consentLoader: Any?,
    val consentManager: Any?,
)

// Firebase components' DependencyException (named in this package).
class wc_2(val kind: Int, message: String) : RuntimeException(message)
