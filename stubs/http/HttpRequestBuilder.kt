// Stand-in for the four-slot holder that datatransport's metrics branch fills (named as the branch names it).
package http

class HttpRequestBuilder(val kind: Int, val flag: Boolean) {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null
}
