/*
 * A when over this enum is exhaustive with just its two branches.
 */
package app.drarania

/** Which X timeline a Library list shows. */
enum class LibraryType {
    LIKES,
    BOOKMARKS,
}
