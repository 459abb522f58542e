// Stand-in for Crashlytics' AnalyticsEventLogger (internal to the served library), as MultiTypeHandler implements it when no analytics is present.
package analytics

import android.os.Bundle

interface EventLogger {
    fun logSkippedEvent(bundle: Bundle)
}
