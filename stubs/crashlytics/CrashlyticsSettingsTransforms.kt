// Stand-ins for Crashlytics' default and versioned settings JSON transforms (internal to the served library).
package crashlytics

import org.json.JSONObject
import settings.Settings
import settings.SettingsJsonTransform

class DefaultTransform(val kind: Int) : SettingsJsonTransform {
    /**
     * Always throws here, where Crashlytics' transforms build Settings from the JSON.
     */
    override fun buildFromJson(transform: VersionedTransform, json: JSONObject): Settings =
        throw UnsupportedOperationException("Crashlytics settings are not parsed in this build")
}

class VersionedTransform(val kind: Int) : SettingsJsonTransform {
    override fun buildFromJson(transform: VersionedTransform, json: JSONObject): Settings =
        throw UnsupportedOperationException("Crashlytics settings are not parsed in this build")
}
