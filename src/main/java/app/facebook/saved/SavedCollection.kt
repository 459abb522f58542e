package app.facebook.saved

/**
 * Equality compares both id and name.
 */
internal data class FacebookSavedCollection(val id: String, val name: String)
