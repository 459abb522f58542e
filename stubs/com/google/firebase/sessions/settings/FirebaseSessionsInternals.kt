// Stand-in for the Firebase Sessions settings DataStore serializer (not in the served 2.0.7), whose default value the corruption handler returns.
package com.google.firebase.sessions.settings

abstract class SettingsRepository

object SessionConfigsSerializer {
    @JvmField
    val b: Any? = null
}
