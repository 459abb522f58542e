// Stand-in for the one-value holder the media3 Transformer branches pass around.
package holder

class Holder {
    @JvmField
    var value: Any? = null
}
