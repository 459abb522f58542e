// Stand-in for Crashlytics' serializable keys map of UserMetadata (custom or internal keys).
package state

class PaginationState(val owner: Any?, val isInternal: Boolean)
