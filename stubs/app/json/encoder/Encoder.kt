// Stand-in for kotlinx-serialization-json's StreamingJsonEncoder (not served), as JsonCodec.serialize runs it.
package app.json.encoder

import app.json.core.JsonMode
import app.serial.Serializer

class Encoder(val output: Any?, val json: Any?, val mode: JsonMode, val modeReuseCache: Array<Encoder?>) {
    fun encodeSerializableValue(serializer: Serializer, value: Any?): Unit = throw UnsupportedOperationException()
}
