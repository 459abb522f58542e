// Stand-in for media3's caption SEI reader, whose outputs the library branch passes on.
package captions

abstract class CaptionReader {
    abstract val outputs: Any?
}
