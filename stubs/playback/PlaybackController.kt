// Stand-in for an unidentified library's playback controller, as DelegatingAdapter's listener branches read it.
package playback

abstract class PlaybackController {
    @JvmField
    var port: Any? = null

    @JvmField
    var model_updater: Updater? = null

    @JvmField
    var position: Long = 0

    @JvmField
    var atStart: Boolean = false

    abstract fun release()

    abstract class Updater {
        abstract fun start(position: Long)

        abstract fun bind(binder: binding.ValueBinder)

        abstract fun update()

        abstract fun updateRange(startIndex: Int, count: Int)
    }
}
