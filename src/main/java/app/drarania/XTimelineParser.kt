/*
 * Turns X GraphQL JSON into LibraryItem values. parse walks one timeline page's instructions to
 * collect posts and the bottom paging cursor, and findTweet searches a whole JSON tree depth-first
 * for one post id. Both hand each post object to toItem, which builds the text, media list and
 * status link. Missing or mistyped fields are passed over through opt lookups, so malformed input
 * yields fewer items rather than an exception.
 */
package app.drarania

import app.tweet.model.MediaModel
import media.MediaTypes
import org.json.JSONArray
import org.json.JSONObject

/** Reads one page of an X likes or bookmarks GraphQL timeline. */
object XTimelineParser {

    /** The posts of [timeline]'s added entries and its bottom cursor. */
    @JvmStatic
    fun parse(timeline: JSONObject): XTimelinePage {
        val posts = ArrayList<LibraryItem>()
        var cursor: String? = null
        val instructions = timeline.optJSONArray("instructions") ?: JSONArray()
        for (i in 0 until instructions.length()) {
            val instruction = instructions.optJSONObject(i) ?: continue
            // An instruction carries either an entries array or a single entry object. The single
            // one is wrapped so one loop serves both, and an instruction with neither is skipped.
            val entries = instruction.optJSONArray("entries")
                ?: instruction.optJSONObject("entry")?.let { JSONArray().put(it) }
                ?: continue
            for (j in 0 until entries.length()) {
                val entry = entries.optJSONObject(j) ?: continue
                val content = entry.optJSONObject("content") ?: continue
                // A cursor entry is spotted by its entryId prefix or its cursorType, and it never
                // becomes a post.
                if (entry.optString("entryId").startsWith("cursor-bottom") || content.optString("cursorType") == "Bottom") {
                    // A blank value keeps the earlier cursor, and a later non-blank bottom cursor
                    // replaces an earlier one, so the last one wins.
                    cursor = content.optString("value").takeIf { it.isNotBlank() } ?: cursor
                    continue
                }
                val result = content.optJSONObject("itemContent")?.optJSONObject("tweet_results")?.optJSONObject("result") ?: continue
                // Some results wrap the post under a tweet key; that inner object is used when
                // present, otherwise the result itself.
                toItem(result.optJSONObject("tweet") ?: result)?.let(posts::add)
            }
        }
        return XTimelinePage(posts, cursor)
    }

    /** The post with [id] anywhere in an API answer (TweetResultByRestId, TweetDetail), else null. */
    @JvmStatic
    fun findTweet(node: Any?, id: String): LibraryItem? =
        when (node) {
            is JSONObject ->
                if (node.optString("rest_id") == id && node.has("legacy")) toItem(node)
                else node.keys().asSequence().firstNotNullOfOrNull { findTweet(node.opt(it), id) }
            is JSONArray -> (0 until node.length()).firstNotNullOfOrNull { findTweet(node.opt(it), id) }
            else -> null
        }

    // Posts without an id are skipped; videos take their highest-bitrate mp4.
    private fun toItem(tweet: JSONObject): LibraryItem? {
        val id = tweet.optString("rest_id").takeIf { it.isNotBlank() } ?: return null
        // Without legacy, the text is an empty string and the media list is empty, since optString
        // returns empty for missing keys.
        val legacy = tweet.optJSONObject("legacy") ?: JSONObject()
        val entities = legacy.optJSONObject("extended_entities")?.optJSONArray("media") ?: JSONArray()
        val media = (0 until entities.length()).mapNotNull { index ->
            val item = entities.optJSONObject(index) ?: return@mapNotNull null
            val type = MediaTypes.fromType(item.optString("type"))
            // An item without an https image URL is left out entirely, even a video.
            val image = item.optString("media_url_https").takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val variants = item.optJSONObject("video_info")?.optJSONArray("variants") ?: JSONArray()
            // Only mp4 variants compete, and a missing bitrate counts as 0. The URL is kept only
            // when the type is a video, so images always carry a null video.
            val video = (0 until variants.length()).mapNotNull { variants.optJSONObject(it) }
                .filter { it.optString("content_type") == "video/mp4" }
                .maxByOrNull { it.optLong("bitrate", 0L) }
                ?.optString("url")
                ?.takeIf { type.isVideo() && it.isNotBlank() }
            MediaModel(type, image, video)
        }
        val user = tweet.optJSONObject("core")?.optJSONObject("user_results")?.optJSONObject("result")
        // The screen name is read from user.core first, then from user.legacy. With neither, the
        // link uses i as the account segment, so post 42 still gets a status path ending in 42.
        val screenName = user?.optJSONObject("core")?.optString("screen_name")?.takeIf { it.isNotBlank() }
            ?: user?.optJSONObject("legacy")?.optString("screen_name")?.takeIf { it.isNotBlank() }
        return LibraryItem(
            id,
            legacy.optString("full_text"),
            media,
            "https://x.com/${screenName ?: "i"}/status/$id",
        )
    }
}
