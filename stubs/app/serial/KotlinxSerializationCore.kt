// Stand-ins for kotlinx-serialization-core's KSerializer and SerializersModule (not served; the json module is absent), as JsonCodec names them.
package app.serial

interface Serializer {
    val descriptor: Any?
}
