// Stand-ins for media3's placeholder ExtractorOutput (its track and seek-map callbacks) and a no-op output listener, as MultiTypeHandler implements them.
package media

import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput

interface TrackOutputTarget {
    fun createEmptyState(i: Int, i2: Int): TrackOutput

    fun onDataReady(seekMap: SeekMap)
}

interface MediaOutputListener {
    fun onStart()

    fun onPause()

    fun adjustTimestamp(l: Long): Long

    fun logEvent(s: String, l: Long)
}
