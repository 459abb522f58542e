// Stand-ins for Google Mobile Ads recorder internals (not served) and WorkManager's Room migration type, as DelegatingAdapter names them.
package downloads

import com.google.android.gms.internal.ads.x8_2
import recorder.LoaderThread

abstract class RecorderTask {
    @JvmField
    var fileSpec: x8_2? = null

    @JvmField
    var loader: LoaderThread? = null
}

abstract class Migration
