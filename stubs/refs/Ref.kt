// Stand-in for the weak/strong reference holder that media3 HLS keeps its playlist tracker in.
package refs

abstract class Ref {
    abstract val target: Any?
}
