// Stand-in for datatransport's TransportRuntime as ReportingComponent calls it (its getTransport takes other arguments in the served library).
package runtime

import android.content.Context
import com.google.android.gms.ads.nonagon.signalgeneration.g0_2

class TransportRuntime private constructor() {
    fun newFactory(destination: Any?): Factory = Factory()

    class Factory {
        fun getTransport(name: String, encoding: Any?, transform: Any?): g0_2 = g0_2()
    }

    companion object {
        @JvmStatic
        fun initialize(context: Context) {
        }

        /**
         * Builds a new runtime each call; datatransport's throws before initialize.
         */
        @JvmStatic
        fun getInstance(): TransportRuntime = TransportRuntime()
    }
}
