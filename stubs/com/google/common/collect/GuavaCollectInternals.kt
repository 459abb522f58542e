// Stand-ins for Guava's ImmutableList internals as the library branches name them (builder, regular list, list, collection builder).
package com.google.common.collect

abstract class ImmutableCollectionBuilder {
    abstract fun d(elements: Iterable<*>): ImmutableCollectionBuilder

    // Adds each of the given elements.
    fun b(vararg elements: Any?): ImmutableCollectionBuilder = d(elements.asList())
}

class ImmutableListBuilder(expectedSize: Int) : ImmutableCollectionBuilder() {
    private val elements = ArrayList<Any?>(expectedSize)

    /**
     * Null elements are accepted here, while Guava's ImmutableList.Builder throws
     * NullPointerException.
     */
    override fun d(elements: Iterable<*>): ImmutableListBuilder {
        this.elements.addAll(elements)
        return this
    }

    fun g(): SizedImmutableList = SizedImmutableList(elements.toTypedArray())
}

open class ArrayBackedImmutableList(private val elements: Array<Any?>) : AbstractList<Any?>() {
    override val size: Int
        get() = elements.size

    override fun get(index: Int): Any? = elements[index]

    companion object {
        @JvmStatic
        fun m(elements: Collection<*>): ArrayBackedImmutableList = ArrayBackedImmutableList(elements.toTypedArray())

        // ImmutableList.of().
        @JvmStatic
        fun j(): ArrayBackedImmutableList = ArrayBackedImmutableList(arrayOf())
    }
}

class SizedImmutableList(elements: Array<Any?>) : ArrayBackedImmutableList(elements) {
    @JvmField
    val B: Int = elements.size
}

// RegularImmutableMap, as the analytics queue tracker looks a period's timeline up in it.
class ImmutableMapLookup(private val map: Map<*, *>) {
    fun get(key: Any?): Any? = map[key]
}

// ImmutableMap.builder(), bundled under the UMP's package.
object ImmutableMapBuilders {
    @JvmStatic
    fun a(): com.google.android.gms.internal.consent_sdk.v_2 = com.google.android.gms.internal.consent_sdk.v_2()
}
