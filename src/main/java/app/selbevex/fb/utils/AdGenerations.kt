/*
 * Keeps a counter per ad unit under the object's lock: next raises and returns it, and isCurrent
 * compares a saved number with the latest.
 */
package app.selbevex.fb.utils

/**
 * A generation number per ad unit. Each new load or teardown takes the next one, so a load that
 * finishes under an older number knows it is stale.
 */
class AdGenerations {
    private val current = HashMap<String, Long>()

    @Synchronized
    fun next(adUnitId: String): Long {
        // A unit never seen starts from 0, so its first generation is 1.
        val generation = (current[adUnitId] ?: 0L) + 1L
        current[adUnitId] = generation
        return generation
    }

    @Synchronized
    fun isCurrent(generation: Long, adUnitId: String): Boolean = current[adUnitId] == generation
}
