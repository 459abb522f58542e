// Stand-in for the precondition helper (message first) that Guava's DoubleUtils branch calls.
package vd

object Checks {
    @JvmStatic
    fun checkArgument(message: String, expression: Boolean) {
        if (!expression) throw IllegalArgumentException(message)
    }
}
