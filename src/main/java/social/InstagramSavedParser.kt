/*
 * Turns JSON captured from Instagram's saved-posts requests into InstagramSavedPage objects.
 * parseGraphqlVariables and getStringParam read the outgoing request, so a caller can pick up
 * parameters such as the cursor. parseFeedPage searches GraphQL envelopes depth first for a
 * connection, while parseSavedPage reads only the first REST envelope. Both pass each item through
 * toPost, which drops incomplete media, and tag the page with its ApiMode.
 */
package social

import android.net.Uri
import app.instagram.auth.ApiMode
import app.instagram.auth.InstagramSavedPage
import app.instagram.auth.InstagramSavedPost
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

/**
 * Reads the Instagram saved-posts traffic the page's network hook forwards: the GraphQL request
 * variables (for the paging cursor) and the saved pages of the GraphQL and REST answers.
 */
object InstagramSavedParser {

    /** The "variables" JSON of a GraphQL request, from its form body or else its URL; null if none. */
    @JvmStatic
    fun parseGraphqlVariables(requestBody: String?, url: String?): JSONObject? {
        // A body like "a=1&variables=%7B%7D" splits into pairs, and the first pair named variables
        // decodes to "{}". A body without that pair, or with a bad escape, gives null and falls
        // back to the URL.
        val fromBody = requestBody.orEmpty().split('&')
            .map { it.split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0] == "variables" }
            ?.let { runCatching { URLDecoder.decode(it[1], "UTF-8") }.getOrNull() }
        val raw = fromBody ?: url?.let { runCatching { Uri.parse(it).getQueryParameter("variables") }.getOrNull() }
        // Text that is not a JSON object gives null rather than throwing, and so does a failed Uri
        // parse.
        return raw?.let { runCatching { JSONObject(it) }.getOrNull() }
    }

    /** A non-blank string value of [variables], else null. */
    @JvmStatic
    fun getStringParam(name: String, variables: JSONObject): String? =
        variables.optString(name).takeIf { it.isNotBlank() && !variables.isNull(name) }

    /** A page of the GraphQL saved feed (edges of media nodes with page_info), else null. */
    @JvmStatic
    fun parseFeedPage(envelopes: JSONArray): InstagramSavedPage? {
        // Envelopes are tried in order. The first one holding a connection with an edges array
        // decides the page, even if every node in it is dropped.
        for (index in 0 until envelopes.length()) {
            val connection = findConnection(envelopes.opt(index)) ?: continue
            val edges = connection.optJSONArray("edges") ?: continue
            val posts = (0 until edges.length()).mapNotNull { i ->
                val node = edges.optJSONObject(i)?.optJSONObject("node") ?: return@mapNotNull null
                // A node that wraps its post under "media" is unwrapped; otherwise the node itself
                // is read as the post.
                toPost(node.optJSONObject("media") ?: node)
            }
            val pageInfo = connection.optJSONObject("page_info")
            // A missing cursor and an explicit JSON null both become a null cursor. has_next_page
            // is false unless page_info says true.
            return InstagramSavedPage(
                posts,
                pageInfo?.optString("end_cursor")?.takeIf { it.isNotBlank() && !pageInfo.isNull("end_cursor") },
                pageInfo?.optBoolean("has_next_page") == true,
                ApiMode.GRAPHQL,
            )
        }
        return null
    }

    /** A page of the REST saved posts answer (items, more_available, next_max_id), else null. */
    @JvmStatic
    fun parseSavedPage(envelopes: JSONArray): InstagramSavedPage? {
        // If the first envelope is not an object or lacks items, there is no REST page.
        val root = envelopes.optJSONObject(0) ?: return null
        val items = root.optJSONArray("items") ?: return null
        val posts = (0 until items.length()).mapNotNull { i ->
            val item = items.optJSONObject(i) ?: return@mapNotNull null
            toPost(item.optJSONObject("media") ?: item)
        }
        return InstagramSavedPage(
            posts,
            root.optString("next_max_id").takeIf { it.isNotBlank() && !root.isNull("next_max_id") },
            root.optBoolean("more_available"),
            ApiMode.REST,
        )
    }

    // The first object (depth first) holding both "edges" and "page_info".
    private fun findConnection(node: Any?): JSONObject? =
        when (node) {
            is JSONObject ->
                if (node.has("edges") && node.has("page_info")) node
                else node.keys().asSequence().firstNotNullOfOrNull { findConnection(node.opt(it)) }
            is JSONArray -> (0 until node.length()).firstNotNullOfOrNull { findConnection(node.opt(it)) }
            else -> null
        }

    // Posts without an id, a code or a thumbnail are skipped.
    private fun toPost(media: JSONObject): InstagramSavedPost? {
        // A blank id falls back to pk, so {"pk":"42","code":"Abc",...} keeps the id 42.
        val id = media.optString("id").ifBlank { media.optString("pk") }.takeIf { it.isNotBlank() } ?: return null
        val code = media.optString("code").takeIf { it.isNotBlank() } ?: return null
        val carousel = media.optJSONArray("carousel_media")
        // For a carousel, the thumbnail and video come from its first child, while the caption and
        // count come from the parent.
        val cover = carousel?.optJSONObject(0) ?: media
        val thumbnail = cover.optJSONObject("image_versions2")?.optJSONArray("candidates")
            ?.optJSONObject(0)?.optString("url")?.takeIf { it.isNotBlank() } ?: return null
        val video = cover.optJSONArray("video_versions")?.optJSONObject(0)?.optString("url")?.takeIf { it.isNotBlank() }
        // An explicit carousel_media_count wins, then the child list's length, then 1. The result
        // is at least 1, so a count of 0 becomes 1.
        val count = media.optInt("carousel_media_count", carousel?.length() ?: 1).coerceAtLeast(1)
        return InstagramSavedPost(
            id,
            code,
            media.optJSONObject("caption")?.optString("text").orEmpty(),
            thumbnail,
            video,
            media.optInt("media_type", 1),
            count,
        )
    }
}
