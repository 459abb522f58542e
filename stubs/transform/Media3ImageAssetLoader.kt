// Stand-ins for media3 Transformer's ImageAssetLoader internals and export error (Transformer is not served).
package transform

import android.graphics.Bitmap
import java.util.concurrent.ExecutorService
import media.Format

abstract class ImageAssetLoader {
    abstract var progress: Int
    abstract val retainHdr: Boolean
    abstract val listener: Listener
    abstract val executor: ExecutorService
    abstract fun queueBitmap(bitmap: Bitmap, format: Format)

    interface Listener {
        fun onTrackAdded(trackType: Int, format: Format)
        fun onError(exception: TransformException)
    }
}

class TransformException(val errorCode: Int, cause: Throwable?) : Exception(cause) {
    companion object {
        @JvmStatic
        fun create(errorCode: Int, cause: Throwable?): TransformException = TransformException(errorCode, cause)
    }
}

interface VideoGraphListener
