/*
 * Orders values by casting both to Comparable and calling compareTo: mode 0 keeps natural order
 * and any other mode swaps the operands.
 */
package app.comparison

/**
 * Compares [Comparable] values in natural order (mode 0) or in reverse order (any other mode).
 */
class ComparableOrderComparator(@JvmField val mode: Int) : Comparator<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any, b: Any): Int {
        return when (mode) {
            0 -> {
                val first = a as Comparable<Any>
                val second = b as Comparable<Any>
                first.compareTo(second)
            }

            else -> {
                val first = a as Comparable<Any>
                val second = b as Comparable<Any>
                // The operands are swapped rather than the result negated, so an Int.MIN_VALUE
                // from compareTo still reverses correctly.
                second.compareTo(first)
            }
        }
    }

    /**
     * Returns the shared opposite instance, so reversing twice gives back NATURAL or REVERSED.
     */
    override fun reversed(): Comparator<Any> {
        return when (mode) {
            0 -> REVERSED
            else -> NATURAL
        }
    }

    companion object {
        @JvmField
        val NATURAL = ComparableOrderComparator(0)

        @JvmField
        val REVERSED = ComparableOrderComparator(1)
    }
}
