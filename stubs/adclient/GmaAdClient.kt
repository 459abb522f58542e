// Stand-in for a Google Mobile Ads client (not served) whose callback DelegatingAdapter.C notifies.
package adclient

import com.google.android.gms.internal.ads.a00

abstract class AdClient {
    @JvmField
    var callback: a00? = null
}
