// Stand-in for Play services' Preconditions.checkNotEmpty (obfuscated in the served basement), as CacheLoader calls it.
package validation

object Checks {
    @JvmStatic
    fun requireNotEmpty(value: String?): String {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        return value!!
    }
}
