// Stand-ins for media3 HLS package-private internals (playlist loader, chunk, tracker) as the library branch names them.
package androidx.media3.exoplayer.hls

import android.net.Uri
import refs.Ref

abstract class r_2 {
    abstract val A: Ref
}

abstract class k_2 {
    abstract val m: Uri
}

abstract class l_2 {
    abstract val z: Tracker

    abstract class Tracker {
        abstract val B: Map<Any?, Any?>
    }
}
