// Stand-in for Crashlytics' CrashlyticsReportJsonTransform (internal to the served library).
package serialization

import report.CrashReport

object ReportSerializer {
    @JvmStatic
    fun parseReport(json: String): CrashReport = throw UnsupportedOperationException()
}
