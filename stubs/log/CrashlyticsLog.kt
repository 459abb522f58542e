// Stand-ins for Crashlytics' Logger and the merged report continuation (kind 17), as ReportingComponent uses them.
package log

class ReportContinuation(val kind: Int, val owner: Any?)

class ReportLogger {
    fun debug(message: String) {
        if (android.util.Log.isLoggable("FirebaseCrashlytics", android.util.Log.DEBUG)) android.util.Log.d("FirebaseCrashlytics", message)
    }

    companion object {
        @JvmField
        val shared = ReportLogger()
    }
}
