// Stand-in for media3 Transformer's image asset-loader factory (Transformer is not served).
package imagesource

import android.content.Context
import android.os.Looper
import com.google.android.gms.internal.ads.m00
import imaging.BitmapDecoder
import playback.PlaybackSource
import playback.SourceListener
import playback.SourceRequest

class ImageSourceFactory(val context: Context, val kind: Int, val decoder: BitmapDecoder) {
    /**
     * Always throws, so this factory never creates a media period.
     */
    fun createMediaPeriod(mediaPeriodId: SourceRequest, looper: Looper, listener: SourceListener, allocator: m00): PlaybackSource =
        throw UnsupportedOperationException("media3 Transformer is not part of this build")
}
