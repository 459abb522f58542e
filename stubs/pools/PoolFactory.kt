// Stand-in for Glide's FactoryPools as the engine-job factory branch uses it.
package pools

object PoolFactory {
    /**
     * Returns null, unlike Glide's pool factories, which return a pool.
     */
    @JvmStatic
    fun create(size: Int, factory: Any?): Any? = null
}
