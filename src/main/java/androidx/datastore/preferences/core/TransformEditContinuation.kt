/*
 * Copies the current preferences' entries into a new MutablePreferences, lets the suspending
 * transform edit that copy, and returns it.
 */
package androidx.datastore.preferences.core

internal suspend fun transformEdit(
    current: MutablePreferences,
    transform: suspend (MutablePreferences) -> Unit
): MutablePreferences {
    val mutableState = MutablePreferences(current.asMap().toMutableMap(), false)
    transform(mutableState)
    return mutableState
}
