// Stand-in for a Google Mobile Ads signal-generation internal (not served) that app/status/ProviderFactory creates.
package com.google.android.gms.ads.nonagon.signalgeneration

import com.google.android.gms.internal.ads.e8_2
import com.google.android.gms.internal.ads.px

class r_2(val executor: px?, val monitor: e8_2)

// A three-slot holder the library branches read and write (z, B, C).
open class g0_2() {
    constructor(kind: Int) : this()

    constructor(context: Any?, options: Any?, codecSettings: Any?, decoderFactory: Any?, sessionId: Any?, kind: Int, flag: Boolean) : this()

    // Creates the media period for a request (the default asset loader's factory role).
    fun f(request: Any?, looper: Any?, listener: Any?, allocator: Any?): playback.PlaybackSource =
        throw UnsupportedOperationException("media3 Transformer is not part of this build")

    @JvmField
    var z: Any? = null

    @JvmField
    var B: Any? = null

    @JvmField
    var C: Any? = null
}
