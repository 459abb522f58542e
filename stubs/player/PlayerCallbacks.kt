// Stand-ins for an unidentified player library's delayed task and playback controller, as the merged callback class uses them.
package player

import playerstate.ValueBinder

interface DelayedTask {
    fun run(binder: ValueBinder)
}

abstract class PlaybackController {
    abstract val owner: Any?
    abstract val listener: Listener

    interface Listener {
        fun onChanged(binder: ValueBinder)
    }
}
