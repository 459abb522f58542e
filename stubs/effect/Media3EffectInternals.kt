// Stand-ins for media3 effect internals (texture input, frame and output renderers, task executor) as the library branches name them.
package effect

import androidx.media3.common.VideoFrameProcessingException

interface FrameListener {
    fun onError(exception: VideoFrameProcessingException)
    fun onFrameRateChanged(frameRate: Float)
    fun onOutputSizeChanged(width: Int, height: Int)
}

abstract class TextureInput {
    abstract val listener: FrameListener
}

abstract class FrameRenderer {
    abstract val listener: FrameListener
}

abstract class OutputRenderer {
    abstract val listener: FrameListener
}

interface Task {
    fun run()
}

abstract class TaskExecutor {
    abstract fun handleException(exception: Exception)
}

class SingleInputVideoGraph(
    context: android.content.Context,
    outputColorInfo: androidx.media3.common.ColorInfo,
    debugViewProvider: androidx.media3.common.DebugViewProvider,
    factory: androidx.media3.common.VideoFrameProcessor.Factory,
    listener: transform.VideoGraphListener,
    enabled: Boolean,
) : media.VideoGraph
