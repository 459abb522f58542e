// Stand-in for the measurement SDK's service container (not served), as ReportingComponent.logNoAdsFallback reads it.
package app.crashreport

import utils.DigestUtils

class AppServices(@JvmField val analytics: DigestUtils, @JvmField val config: Config) {
    class Config(@JvmField val appIdName: String)

    companion object {
        @JvmField
        var instance: AppServices? = null
    }
}
