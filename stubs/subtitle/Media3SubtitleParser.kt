// Stand-ins for media3's SubtitleParser interface and CuesWithTiming, as the Mp4Webvtt branch uses them.
package subtitle

import androidx.media3.common.util.Consumer
import androidx.media3.extractor.text.SubtitleParser

interface Extractor {
    fun parseWebvttSamples(data: ByteArray, offset: Int, length: Int, options: SubtitleParser.OutputOptions, output: Consumer<SampleBatch>)
}

class SampleBatch(val cues: List<*>, val startTimeUs: Long, val durationUs: Long)
