/*
 * Computes a value on first access and returns that same value afterwards, even with concurrent
 * readers. A volatile field holds either the UninitializedValue sentinel or the result, so reads
 * after initialization skip the lock. The first reader takes the lock on the instance, runs the
 * initializer and then drops it so captured objects can be collected. Serialization stores the
 * forced value instead of the initializer.
 */
package core.types

import java.io.Serializable

class SafeLazy(initializer: (() -> Any?)?) : Lazy<Any?>, Serializable {
    /**
     * Must be non-null until the first successful computation; it is cleared afterwards.
     */
    private var initializer: (() -> Any?)? = initializer

    @Volatile
    private var _value: Any? = UninitializedValue

    private val lock = this

    override fun isInitialized(): Boolean = _value !== UninitializedValue


    override val value: Any?
        get() {
            val current = _value
            if (current !== UninitializedValue) {
                return current
            }
            // Double-checked initialization: the initializer runs at most once.
            return synchronized(lock) {
                val locked = _value
                if (locked !== UninitializedValue) {
                    locked
                } else {
                    // If the initializer throws, _value stays the sentinel and the initializer is
                    // kept, so the next access tries again.
                    val computed = initializer!!()
                    _value = computed
                    initializer = null
                    computed
                }
            }
        }

    /**
     * Does not force computation; an uninitialized value prints a fixed message instead.
     */
    override fun toString(): String {
        if (isInitialized()) {
            return value.toString()
        }
        return "Lazy value not initialized yet."
    }

    // Serialized as an already initialized lazy value.
    private fun writeReplace(): Any = InitializedLazyImpl(value)

}
