// Stand-in for an unidentified library's release interface, as DelegatingAdapter implements it.
package cleanup

interface Cleanable {
    fun release()
}
