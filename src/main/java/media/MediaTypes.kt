/*
 * Looks up MediaType entries by the string their typeName() returns, callable from Java as static
 * methods.
 */
package media

import app.tweet.model.MediaType

/** Maps X's media "type" names to [MediaType]. */
object MediaTypes {
    // A missing or unknown name gives UNKNOWN.
    @JvmStatic
    fun fromType(type: String?): MediaType = MediaType.entries.firstOrNull { it.typeName() == type } ?: MediaType.UNKNOWN

    @JvmStatic
    fun fromName(name: String?): MediaType = fromType(name)
}
