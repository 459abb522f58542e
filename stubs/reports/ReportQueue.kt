// Stand-in for Crashlytics' ReportQueue as the flush branch uses it.
package reports

import com.google.android.gms.ads.nonagon.signalgeneration.g0_2

abstract class ReportQueue {
    abstract val transport: g0_2
}
