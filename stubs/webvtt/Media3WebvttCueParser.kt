// Stand-in for media3's WebvttCueParser statics (package-private in the served media3), as the Mp4Webvtt branch calls them.
package webvtt

import com.google.android.gms.internal.ads.p8_2

object CueParser {
    @JvmStatic
    fun parseSettings(settings: String, builder: p8_2) {
    }

    @JvmStatic
    fun parseText(id: String?, markup: String, styles: List<*>): CharSequence = markup
}
