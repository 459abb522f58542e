// Stand-ins for kotlin stdlib's internal collection builders (MapBuilder, its key iterator, SerializedCollection) that BuiltSet names.
package util.set

class OpenOriginalListener {
    private val keys = ArrayList<Any?>()
    private var built = false

    val size: Int
        get() = keys.size

    fun isBuilt(): Boolean = built

    fun checkIsMutable() {
        if (built) throw UnsupportedOperationException()
    }

    fun build() {
        checkIsMutable()
        built = true
    }

    fun addKey(key: Any?): Int {
        checkIsMutable()
        val index = keys.indexOf(key)
        if (index >= 0) return -index - 1
        keys.add(key)
        return keys.size - 1
    }

    fun indexOf(key: Any?): Int = keys.indexOf(key)

    fun removeAt(index: Int) {
        checkIsMutable()
        keys.removeAt(index)
    }

    fun containsKey(key: Any?): Boolean = keys.contains(key)

    fun isEmpty(): Boolean = keys.isEmpty()

    fun clear() {
        checkIsMutable()
        keys.clear()
    }

    fun keyAt(index: Int): Any? = keys[index]

    companion object {
        @JvmField
        val EMPTY = OpenOriginalListener().also { it.build() }
    }
}

class SetIterator(private val backing: OpenOriginalListener, val kind: Int) : MutableIterator<Any?> {
    private var index = 0
    private var last = -1

    override fun hasNext(): Boolean = index < backing.size

    override fun next(): Any? {
        if (index >= backing.size) throw NoSuchElementException()
        last = index++
        return backing.keyAt(last)
    }

    /**
     * No concurrent-modification check here, unlike the stdlib key iterator, which throws
     * ConcurrentModificationException when the map changed outside it.
     */
    override fun remove() {
        check(last != -1) { "Call next() before removing element from the iterator." }
        backing.removeAt(last)
        index = last
        last = -1
    }
}

class SerializationProxy(val collection: Collection<*>, val tag: Int) : java.io.Serializable
