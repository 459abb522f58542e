/*
 * Turns JSON text into values and values into JSON text through kotlinx.serialization serializers.
 * deserialize wraps the input in a StringLexer, lets a decoder built from this codec read one
 * value, then scans past trailing whitespace and rejects any further token. serialize writes into
 * a CharArrayBuilder whose backing array comes from CharBuffers.pool when one is free, runs an
 * Encoder over it, and releases the builder in a finally block whether or not encoding throws.
 * DEFAULT is one shared instance.
 */
package app.json.codec

import app.common.MultiAdapter
import app.json.core.CharBuffers
import app.json.core.Checker
import app.json.core.JsonMode
import app.json.encoder.Encoder
import app.json.lexer.StringLexer
import app.text.CharArrayBuilder
import com.google.android.gms.internal.ads.ac_2
import com.google.android.gms.internal.ads.k90
import com.google.android.gms.internal.ads.os0
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * JSON codec: decodes strings with a deserializer and encodes values with a serializer.
 */
class JsonCodec {

    val config: os0 = os0(3, 0.toByte())

    val schema: SerializersModule = EmptySerializersModule()

    val bufferPool = MultiAdapter(14)

    /** Deserializes the given [json] with [deserializer]; only whitespace may follow the parsed value. */
    fun deserialize(deserializer: KSerializer<*>, json: String): Any? {
        val lexer = StringLexer(json)
        // The decoder starts in OBJ mode; the whitespace scan below begins wherever decoding left
        // lexer.currentPosition.
        val result = k90(this, JsonMode.OBJ, lexer, deserializer.descriptor).o(deserializer)
        // Skip trailing whitespace; the next token class must be EOF (10).
        val input = lexer.source as String
        var position = lexer.currentPosition
        var token: Byte
        while (true) {
            token = 10
            // A position of -1 or at or past the end counts as end of input and keeps token 10.
            // Example: for "{} \n" decoding stops at 2, the space and newline are skipped,
            // position reaches 4 and the call succeeds.
            if (position == -1 || position >= input.length) {
                lexer.currentPosition = input.length
                break
            }
            val next = position + 1
            val ch = input[position]
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                // currentPosition is set one past the offending character, which is why the error
                // message reads json[currentPosition - 1]; for "{} x" that is 'x'.
                lexer.currentPosition = next
                token = Checker.tokenClass(ch)
                break
            }
            position = next
        }
        if (token != 10.toByte()) {
            lexer.fail("Expected EOF after parsing, but had ${json[lexer.currentPosition - 1]} instead")
        }
        return result
    }

    /** Serializes the given [value] into equivalent JSON. */
    fun serialize(serializer: KSerializer<*>, value: Any?): String {
        val writer = CharArrayBuilder('\u0000', 17)
        val pool = CharBuffers.pool
        var buffer: CharArray?
        // Reuse a pooled char array when one is available.
        synchronized(pool) {
            val arrays = pool.b as ArrayDeque<*>
            buffer = null
            // Taking the last array happens inside the pool's lock, so two serialize calls, which
            // both lock pool here, cannot take the same array.
            val taken = (if (arrays.isEmpty()) null else arrays.removeLast()) as CharArray?
            if (taken != null) {
                pool.a -= taken.size
                buffer = taken
            }
        }
        writer.array = buffer ?: CharArray(128)
        try {
            val mode = JsonMode.OBJ
            // A fresh per-mode encoder cache, one slot per JsonMode entry, is made for each call
            // and not shared between calls.
            val modeReuseCache = arrayOfNulls<Encoder>(JsonMode.entries.size)
            val output = ac_2(writer)
            Encoder(output, this, mode, modeReuseCache).encodeSerializableValue(serializer, value)
            // The string is built before the finally block releases the builder, while the array
            // is still held.
            return writer.toString()
        } finally {
            writer.release()
        }
    }

    companion object {
        @JvmField
        val DEFAULT = JsonCodec()
    }
}
