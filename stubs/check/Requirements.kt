// Stand-in for androidx.core's Preconditions (checkArgument, checkArgumentNonnegative; not public in the served core), as MultiTypeHandler.fromStyleRes calls it.
package check

object Requirements {
    @JvmStatic
    fun requireArgument(message: String, condition: Boolean) {
        require(condition) { message }
    }

    @JvmStatic
    fun requireNonNegative(value: Int): Int {
        require(value >= 0)
        return value
    }
}
