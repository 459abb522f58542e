// Stand-ins for Crashlytics internals (internal to the served library) that ReportingComponent's report coordinator names: the data capture, install ids, dispatchers and a finalized session report.
package crash

import android.content.Context
import java.io.File
import report.CrashReport

class DataCapture(context: Context, idProvider: InstallIdProvider, rolloutsState: Any?, appData: Any?, settings: Any?)

abstract class InstallIdProvider {
    abstract fun fetchIds(validate: Boolean): InstallIds
}

class InstallIds(@JvmField val installationId: String?, @JvmField val authToken: String?)

abstract class BlockingDispatcher

class SessionReport(@JvmField val report: CrashReport, @JvmField val sessionId: String, @JvmField val file: File)
