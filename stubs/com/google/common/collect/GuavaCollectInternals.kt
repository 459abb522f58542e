// Stand-ins for Guava's ImmutableList internals as the library branches name them (builder, regular list, list, collection builder).
package com.google.common.collect

abstract class g0_2 {
    abstract fun d(elements: Iterable<*>): g0_2

    // Adds each of the given elements.
    fun b(vararg elements: Any?): g0_2 = d(elements.asList())
}

class j0(expectedSize: Int) : g0_2() {
    private val elements = ArrayList<Any?>(expectedSize)

    override fun d(elements: Iterable<*>): j0 {
        this.elements.addAll(elements)
        return this
    }

    fun g(): p1_2 = p1_2(elements.toTypedArray())
}

open class n0_2(private val elements: Array<Any?>) : AbstractList<Any?>() {
    override val size: Int
        get() = elements.size

    override fun get(index: Int): Any? = elements[index]

    companion object {
        @JvmStatic
        fun m(elements: Collection<*>): n0_2 = n0_2(elements.toTypedArray())

        // ImmutableList.of().
        @JvmStatic
        fun j(): n0_2 = n0_2(arrayOf())
    }
}

class p1_2(elements: Array<Any?>) : n0_2(elements) {
    @JvmField
    val B: Int = elements.size
}

// RegularImmutableMap, as the analytics queue tracker looks a period's timeline up in it.
class u1_2(private val map: Map<*, *>) {
    fun get(key: Any?): Any? = map[key]
}

// ImmutableMap.builder(), bundled under the UMP's package.
object q0_2 {
    @JvmStatic
    fun a(): com.google.android.gms.internal.consent_sdk.v_2 = com.google.android.gms.internal.consent_sdk.v_2()
}
