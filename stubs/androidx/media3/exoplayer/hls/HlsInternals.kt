// Stand-ins for media3 HLS package-private internals (playlist loader, chunk, tracker) as the library branch names them.
package androidx.media3.exoplayer.hls

import android.net.Uri
import refs.Ref

abstract class PlaylistLoader {
    abstract val A: Ref
}

abstract class PlaylistChunk {
    abstract val m: Uri
}

abstract class PlaylistTracker {
    abstract val z: Tracker

    abstract class Tracker {
        abstract val B: Map<Any?, Any?>
    }
}
