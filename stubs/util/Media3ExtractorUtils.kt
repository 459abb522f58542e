// Stand-ins for media3's HandlerWrapper with its message and Mp4Box constants, as DelegatingAdapter and ReportingComponent name them.
package util

import android.os.Handler
import android.os.Message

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
