// Stand-in for an unidentified library's playback listener interface, as DelegatingAdapter implements it.
package tasks

interface TaskListener {
    fun onStart()

    fun onVolumeChanged(volume: Float)

    fun onPositionChanged(playing: Boolean, position: Long)

    fun onRangeChanged(startIndex: Int, count: Int)
}
