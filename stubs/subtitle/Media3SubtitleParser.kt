// Stand-ins for media3's SubtitleParser interface, its output options and CuesWithTiming, as the Mp4Webvtt branch uses them.
package subtitle

import util.OutputCallback

interface DataReader

interface Extractor {
    fun parseWebvttSamples(data: ByteArray, offset: Int, length: Int, options: DataReader, output: OutputCallback)
}

class SampleBatch(val cues: List<*>, val startTimeUs: Long, val durationUs: Long)
