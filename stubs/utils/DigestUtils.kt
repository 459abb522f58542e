// Stand-in for the measurement SDK's event logger (not served), as ReportingComponent.logNoAdsFallback calls it; it hands the event to the Analytics stand-in.
package utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class DigestUtils {
    companion object {
        @JvmStatic
        fun logEvent(context: Context, name: String, params: Bundle, callback: Any?) {
            FirebaseAnalytics.getInstance(context).logEvent(name, params)
        }
    }
}
