// Stand-in for kotlinx-serialization-json's naming-strategy check before building the names map (not on the build's class path).
package naming

import app.json.codec.JsonCodec
import kotlinx.serialization.descriptors.SerialDescriptor

object Checker {
    @JvmStatic
    fun check(descriptor: SerialDescriptor, json: JsonCodec) {}
}
