package app.util.pool

import androidx.core.util.Pools.Pool
import app.pooling.PooledItem

open class SimplePool : Pool<Any> {

    val items: Array<Any?>

    var size: Int = 0

    /**
     * Create a new pool.
     *
     * @param maxPoolSize
     *            The maximum pool size
     * @throws IllegalArgumentException
     *             If the max pool size is not greater than zero.
     */
    constructor(maxPoolSize: Int) {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls<Any>(maxPoolSize)
    }

    constructor() {
        // The default capacity is 256 slots, so no size check is needed.
        items = arrayOfNulls<Any>(256)
    }

    /** Adds [item] without checking whether it is already pooled; ignored when the pool is full. */
    open fun store(item: PooledItem) {
        val count = this.size
        if (count < items.size) {
            items[count] = item
            this.size = count + 1
        }
    }

    /**
     * Last in, first out. The freed slot is nulled so the pool keeps no reference to a handed-out
     * instance.
     */
    override fun acquire(): Any? {
        if (this.size > 0) {
            val lastPooledIndex = this.size - 1
            val instance = items[lastPooledIndex]
            items[lastPooledIndex] = null
            this.size--
            return instance
        }
        return null
    }

    override fun release(instance: kotlin.Any): Boolean {
        // Identity scan over the live slots. Releasing the same instance twice throws instead of
        // pooling it twice.
        if (this.isInPool(instance)) {
            throw IllegalStateException("Already in the pool!")
        }
        // A full pool keeps nothing and reports false.
        if (this.size < items.size) {
            items[this.size++] = instance
            return true
        }
        return false
    }

    private fun isInPool(instance: kotlin.Any): Boolean {
        for (i in 0..<this.size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }
}
