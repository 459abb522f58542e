// Stand-ins for media3's Cue and Cue.Builder as the WebVTT branch writes the builder's fields (private in the served media3).
package cue

class Cue(val text: CharSequence?)

class CueBuilder {
    @JvmField
    var text: CharSequence? = null

    @JvmField
    var alignment: Any? = null

    /**
     * Keeps only text, unlike media3's Cue.Builder, which also carries alignment.
     */
    fun build(): Cue = Cue(text)
}
