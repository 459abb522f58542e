// Stand-ins for media3's HandlerWrapper with its message and Mp4Box constants, as DelegatingAdapter names them.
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
}
