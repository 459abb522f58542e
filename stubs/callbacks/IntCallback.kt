// Stand-in for a Google Mobile Ads internal listener that takes an int, as WorkLogger kind 3 calls it.
package callbacks

interface IntCallback {
    fun onValue(value: Int)
}
