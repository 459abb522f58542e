// Stand-ins for media3's SubtitleParser interface, its output options and CuesWithTiming, as the Mp4Webvtt branch uses them.
package subtitle

import androidx.media3.common.util.Consumer

interface DataReader

interface Extractor {
    fun parseWebvttSamples(data: ByteArray, offset: Int, length: Int, options: DataReader, output: Consumer<SampleBatch>)
}

class SampleBatch(val cues: List<*>, val startTimeUs: Long, val durationUs: Long)
