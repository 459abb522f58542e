// Stand-ins for unidentified media3 / bundled-player callback interfaces that the merged callback class implements.
package mediautil

interface ListenerEvent {
    fun send(listener: Any)
}

interface ValueConsumer {
    fun accept(value: Any)
}

abstract class ParsableBytes
