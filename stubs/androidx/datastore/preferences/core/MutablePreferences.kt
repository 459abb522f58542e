// Stand-in for DataStore's MutablePreferences (datastore-preferences-core is not on the build's class path), as transformEdit copies it.
package androidx.datastore.preferences.core

/**
 * startFrozen is ignored and asMap gives the live map, unlike DataStore's freeze and unmodifiable
 * map.
 */
class MutablePreferences(private val preferencesMap: MutableMap<Any?, Any?>, startFrozen: Boolean) {
    fun asMap(): Map<Any?, Any?> = preferencesMap

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: Preferences.Key<T>): T? = preferencesMap[key] as T?
}
