// Stand-in for Crashlytics' CrashlyticsReportPersistence (internal to the served library), as ReportingComponent lists and reads report files.
package session

import java.io.File

class ReportFileStore(fileStore: Any?, settings: Any?, dispatcher: Any?) {
    fun listReportFiles(): ArrayList<Any?> = ArrayList()

    companion object {
        @JvmStatic
        @Throws(java.io.IOException::class)
        fun readText(file: File): String = file.readText()
    }
}
