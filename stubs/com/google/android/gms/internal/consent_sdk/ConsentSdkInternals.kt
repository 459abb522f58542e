// Stand-ins for User Messaging Platform / datatransport internals (not served or not public) that the merged classes' library branches name.
package com.google.android.gms.internal.consent_sdk

// Uploader-like holder; i_2 is its event store.
class c_2(
    val context: Any?,
    val backendRegistry: Any?,
    @JvmField val i_2: Any?,
    val workScheduler: Any?,
    val executor: Any?,
    val guard: Any?,
    val clock: Any?,
    val uptimeClock: Any?,
    val metricsStore: Any?,
) {
    // The settings the Crashlytics report queue reads, as ReportingComponent.create passes them.
    fun f(): Any? = null
}

interface d7 {
    fun d(): Any
}

abstract class e7_2 {
    abstract fun d(): Any?
}

abstract class c7_2 {
    abstract fun d(): Any?
}

abstract class z5_2 {
    abstract val z: Any?

    // The provider's instance, as the consent factory reads it.
    open fun d(): Any? = null
}

abstract class n_2

abstract class a_2

abstract class s_2

abstract class g_2

abstract class p_2

abstract class a0_2

class k_2(
    val application: Any?,
    val config: Any?,
    val store: Any?,
    val client: Any?,
    val params: Any?,
    val handler: Any?,
    val loader: Any?,
)

// The consent configuration provider.
abstract class f_2 : e7_2() {
    abstract override fun d(): consent.ConsentConfig
}

// The UMP's main-thread handler (a) and background executor (b).
object f0_2 {
    @JvmField
    val a: android.os.Handler? = null

    @JvmField
    val b: e0_2? = null
}

abstract class e0_2 : java.util.concurrent.Executor

// Preconditions.checkNotNull.
object h0_2 {
    @JvmStatic
    fun c(value: Any?): Any = value ?: throw NullPointerException()
}

abstract class r0_2

// ImmutableMap.Builder as the UMP bundles Guava: j() puts, c() builds.
class v_2 {
    private val entries = LinkedHashMap<Any?, Any?>()

    fun j(key: Any?, value: Any?): v_2 {
        entries[key] = value
        return this
    }

    /**
     * The flag is ignored: a repeated key keeps its last value and nulls are kept, while Guava's
     * ImmutableMap.Builder rejects nulls and can throw on duplicate keys.
     */
    fun c(throwOnDuplicateKeys: Boolean): Map<Any?, Any?> = entries.toMap()
}
