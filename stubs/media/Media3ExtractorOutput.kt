// Stand-ins for media3's placeholder ExtractorOutput (track sinks and seek map) and a no-op output listener, as MultiTypeHandler implements them.
package media

interface TrackSink

class DiscardingTrackSink : TrackSink

interface SeekIndex

interface TrackOutputTarget {
    fun createEmptyState(i: Int, i2: Int): TrackSink

    fun onDataReady(seekIndex: SeekIndex)
}

interface MediaOutputListener {
    fun onStart()

    fun onPause()

    fun adjustTimestamp(l: Long): Long

    fun logEvent(s: String, l: Long)
}
