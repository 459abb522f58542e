// Stand-ins for Crashlytics' settings value and settings JSON transform (internal to the served library).
package settings

import crashlytics.VersionedTransform
import org.json.JSONObject

open class Settings(
    val expiresAtMillis: Long,
    val sessionData: Any?,
    val featureFlags: Any?,
    val onDemandUploadRatePerMinute: Double,
    val onDemandBackoffBase: Double,
    val onDemandBackoffStepDurationSeconds: Int,
)

// The settings JSON parser for one settings version, as MultiTypeHandler implements it.
interface SettingsParser {
    fun parseSettings(source: app.core.MultiTypeHandler, `object`: JSONObject): Settings
}

interface SettingsJsonTransform {
    fun buildFromJson(transform: VersionedTransform, json: JSONObject): Settings
}
