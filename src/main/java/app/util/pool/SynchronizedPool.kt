package app.util.pool

import app.pooling.PooledItem

class SynchronizedPool(maxPoolSize: Int) : SimplePool(maxPoolSize) {
    /**
     * A private lock shared by store, acquire and release, separate from the instance's own monitor.
     */
    val lock = Any()

    override fun store(item: PooledItem) {
        synchronized(lock) { super.store(item) }
    }

    override fun acquire(): Any? {
        synchronized(lock) { return super.acquire() }
    }

    override fun release(instance: kotlin.Any): Boolean {
        synchronized(lock) { return super.release(instance) }
    }
}
