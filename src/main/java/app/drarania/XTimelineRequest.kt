package app.drarania

/**
 * A data class, so requests with equal kind, cursor and userId compare equal.
 */
internal data class XTimelineRequest(
    val kind: LibraryType,
    val cursor: String?,
    val userId: String?,
)
