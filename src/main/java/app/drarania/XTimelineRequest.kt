/*
 * Turns a hooked GraphQL URL into a Likes or Bookmarks request with its paging cursor and user id.
 */
package app.drarania

import android.net.Uri
import org.json.JSONObject

data class XTimelineRequest(
    val kind: LibraryType,
    val cursor: String?,
    val userId: String?,
) {
    companion object {
        /** The Likes or Bookmarks request a hooked GraphQL URL stands for, else null. */
        fun fromUrl(url: String): XTimelineRequest? {
            val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
            // The operation is the last path segment, so ".../graphql/abc/Likes" gives LIKES.
            val kind = when (uri.path?.substringAfterLast('/')) {
                "Likes" -> LibraryType.LIKES
                "Bookmarks" -> LibraryType.BOOKMARKS
                else -> return null
            }
            // Invalid variables JSON leaves both fields null. optString yields "" for a missing
            // key, and the blank check turns that into null.
            val variables = uri.getQueryParameter("variables")?.let { runCatching { JSONObject(it) }.getOrNull() }
            return XTimelineRequest(
                kind,
                variables?.optString("cursor")?.takeIf { it.isNotBlank() },
                variables?.optString("userId")?.takeIf { it.isNotBlank() },
            )
        }
    }
}
