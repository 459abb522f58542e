// Stand-ins for Crashlytics' CrashlyticsReport model and builders (internal to the served library), as ReportingComponent builds events and reports.
package report

open class EventData

abstract class EventRecord : EventData() {
    @JvmField
    var application: Any? = null

    abstract fun toBuilder(): EventRecordBuilder
}

abstract class EventRecordBuilder {
    @JvmField
    var log: LogEntry? = null

    @JvmField
    var application: Any? = null

    @JvmField
    var rollouts: RolloutList? = null

    abstract fun build(): EventRecord
}

class LogEntry(val content: String)

class ApplicationInfo(
    @JvmField val execution: ExecutionInfo?,
    @JvmField val customAttributes: List<*>?,
    @JvmField val internalKeys: List<*>?,
    @JvmField val background: Boolean?,
    @JvmField val currentProcess: ProcessDetails?,
    @JvmField val processes: List<*>?,
    @JvmField val uiOrientation: Int,
)

abstract class ExecutionInfo

abstract class ProcessDetails

class CustomAttribute(val key: String, val value: String)

class RolloutVariant(val rolloutId: String, val variantId: String)

class RolloutBuilder {
    @JvmField
    var variant: RolloutVariant? = null

    @JvmField
    var parameterKey: String? = null

    @JvmField
    var parameterValue: String? = null

    @JvmField
    var templateVersion: Long = 0

    @JvmField
    var setFlags: Int = 0

    /**
     * Returns the builder itself without checking anything, whereas Crashlytics' AutoValue
     * builders throw IllegalStateException when a required field is unset.
     */
    fun build(): Any = this
}

class RolloutList(val rollouts: List<*>)

abstract class CrashReport {
    @JvmField
    var installationId: String? = null

    @JvmField
    var authToken: String? = null

    abstract fun toBuilder(): CrashReportBuilder
}

abstract class CrashReportBuilder {
    @JvmField
    var installationId: String? = null

    @JvmField
    var authToken: String? = null

    abstract fun build(): CrashReport
}
