/*
 * Maps a v.redd.it HLS playlist URL to fixed-height DASH MP4 URLs under the same video id; every
 * other host gives an empty list.
 */
package hls

import android.net.Uri

/**
 * Finds the direct MP4 files that may stand beside an HLS playlist, so they can be downloaded as
 * one file instead of exporting the stream.
 */
object HlsLookup {
    // v.redd.it keeps one DASH_<height>.mp4 per rendition next to HLSPlaylist.m3u8; the best comes
    // first, and the caller probes them in this order.
    private val REDDIT_HEIGHTS = listOf(1080, 720, 480, 360, 240, 220)

    /** Returns the candidate URLs, best first, or an empty list when the host has none. */
    fun lookup(url: String): List<String> {
        val uri = Uri.parse(url.trim())
        // The host check ignores case, and a URL with no host counts as a non-match.
        if (!uri.host.orEmpty().equals("v.redd.it", ignoreCase = true)) return emptyList()
        // "https://v.redd.it/abc123/HLSPlaylist.m3u8?f=sd" has the video id "abc123".
        val videoId = uri.pathSegments.firstOrNull()?.takeIf { it.isNotBlank() } ?: return emptyList()
        return REDDIT_HEIGHTS.map { "https://v.redd.it/$videoId/DASH_$it.mp4" }
    }
}
