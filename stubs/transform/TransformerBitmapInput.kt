// Stand-in for media3 Transformer's bitmap sample consumer (Transformer is not served), as MultiTaskRunnable kind 5 queues a bitmap to it.
package transform

import android.graphics.Bitmap
import mediacore.ImageFrameInfo

interface BitmapInput {
    fun queueBitmap(bitmap: Bitmap, frameInfo: ImageFrameInfo)
}
