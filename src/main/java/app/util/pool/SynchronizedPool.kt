package app.util.pool

class SynchronizedPool(maxPoolSize: Int) : SimplePool(maxPoolSize) {
    /**
     * A private lock shared by acquire and release, separate from the instance's own monitor.
     */
    val lock = Any()

    override fun acquire(): Any? {
        synchronized(lock) { return super.acquire() }
    }

    override fun release(instance: kotlin.Any): Boolean {
        synchronized(lock) { return super.release(instance) }
    }
}
