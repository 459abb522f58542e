// Stand-in for AndroidX core's PathParser.PathDataNode, whose constructors are not public in the served library.
package app.storage

class PathDataNode {
    @JvmField
    val type: Char

    @JvmField
    val params: FloatArray

    constructor(type: Char, params: FloatArray) {
        this.type = type
        this.params = params
    }

    constructor(other: PathDataNode) {
        type = other.type
        params = other.params.copyOf()
    }
}
