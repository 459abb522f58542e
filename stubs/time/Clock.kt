// Stand-in for datatransport's time Clock (its method is getTime in the served library), as MultiTypeHandler implements it with now().
package time

interface Clock {
    fun now(): Long
}
