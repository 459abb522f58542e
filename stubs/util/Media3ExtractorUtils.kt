// Stand-ins for media3's ParsableByteArray, HandlerWrapper with its message, Mp4Box constants and Consumer, as DelegatingAdapter and ReportingComponent name them.
package util

import android.os.Handler
import android.os.Message

class BoxReader {
    @JvmField
    var data: ByteArray = ByteArray(0)

    @JvmField
    var position: Int = 0

    private var limit = 0

    fun reset(limit: Int, data: ByteArray) {
        this.data = data
        this.limit = limit
        position = 0
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun bytesLeft(): Int = limit - position

    fun readInt(): Int {
        var value = 0
        repeat(4) { value = (value shl 8) or (data[position++].toInt() and 0xff) }
        return value
    }

    fun skipBytes(count: Int) {
        position += count
    }
}

abstract class HandlerWrapper {
    @JvmField
    var handler: Handler? = null

    companion object {
        @JvmStatic
        fun newMessage(): MessageBuilder = MessageBuilder()
    }
}

class MessageBuilder {
    @JvmField
    var message: Message? = null

    fun send() {
        message?.sendToTarget()
    }
}

object Mp4Constants {
    @JvmField
    val LABEL: String = ""

    @JvmStatic
    fun millisToMicros(timeMs: Long): Long = if (timeMs == Long.MIN_VALUE + 1) timeMs else timeMs * 1000
}

interface OutputCallback {
    fun accept(value: Any?)
}
