/*
 * Immutable pair of a saved collection's id and display name.
 */
package app.facebook.saved

data class FacebookSavedCollection(val id: String, val name: String)
