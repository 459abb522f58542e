// Stand-in for kotlinx-serialization-json's StreamingJsonEncoder (not on the build's class path), as JsonCodec.serialize runs it.
package app.json.encoder

import app.json.core.JsonMode
import kotlinx.serialization.KSerializer

class Encoder(val output: Any?, val json: Any?, val mode: JsonMode, val modeReuseCache: Array<Encoder?>) {
    /**
     * This always throws here; the library's encoder writes the value.
     */
    fun encodeSerializableValue(serializer: KSerializer<*>, value: Any?): Unit = throw UnsupportedOperationException()
}
