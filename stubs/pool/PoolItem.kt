// Stand-in for a library pooled key/value item, as DelegatingAdapter.recycle clears and pools it.
package pool

abstract class PoolItem {
    @JvmField
    var key: Any? = null

    @JvmField
    var value: Any? = null
}
