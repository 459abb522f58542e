// Stand-ins for Crashlytics' custom-key store, log file manager and rollout assignments (internal to the served library), as ReportingComponent reads them.
package metadata

abstract class KeyValueStore {
    @JvmField
    val values: Map<Any?, Any?> = HashMap()

    companion object {
        @JvmStatic
        fun sanitize(maxLength: Int, value: String?): String? = value?.trim()?.take(maxLength)
    }
}

abstract class LogFileManager {
    @JvmField
    var logStore: Any? = null
}

abstract class LogStore {
    abstract fun getLogAsString(): String?
}

interface RolloutAssignment

abstract class RolloutAssignmentData : RolloutAssignment {
    @JvmField
    var rolloutId: String? = null

    @JvmField
    var variantId: String? = null

    @JvmField
    var parameterKey: String? = null

    @JvmField
    var parameterValue: String? = null

    @JvmField
    var templateVersion: Long = 0
}
