// Stand-ins for media3 Transformer asset-loader internals (not served): the period factory, its request, listener, source and options.
package playback

import android.os.Looper
import com.google.android.gms.internal.ads.m00
import media.MediaEntry

abstract class SourceOptions

abstract class SourceRequest {
    abstract val mediaItem: MediaEntry
}

interface SourceListener

interface PlaybackSource

interface SourceFactory {
    fun createMediaPeriod(mediaPeriodId: SourceRequest, looper: Looper, playerEmsgHandler: SourceListener, allocator: m00): PlaybackSource
}
