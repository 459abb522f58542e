/*
 * Extracts the logged-in viewer and the user story tray from home-feed JSON, writing results into
 * holders the caller supplies rather than returning them. The caller owns the viewer and tray-flag
 * refs and the story map, so visit can be called on many JSON objects and results build up across
 * calls. A later matching viewer replaces an earlier one, while the first story seen for an id is
 * kept.
 */
package app.instagram.auth

import app.download.model.StoryTrayEntry
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import app.utils.optNonBlankString

class InstagramHomeParser(
    private val userId: String?,
    private val viewer: Ref.ObjectRef<InstagramViewer?>,
    private val hasStoriesTray: Ref.BooleanRef,
    private val stories: LinkedHashMap<String, StoryTrayEntry>
) {
    fun visit(value: JSONObject) {
        value.optJSONObject("xdt_viewer")?.let { viewerData ->
            val user = viewerData.optJSONObject("user")
            if (user != null) {
                val id = user.optNonBlankString("id") ?: user.optNonBlankString("pk")
                val username = user.optNonBlankString("username")
                // When userId is given, a viewer whose id differs is ignored, so only the expected
                // account is recorded.
                if (id != null && username != null && InstagramUrls.isValidUsername(username) && (userId == null || userId == id)) {
                    viewer.element = InstagramViewer(id, username)
                }
            }
        }
        value.optJSONObject("xdt_api__v1__feed__reels_tray")?.let { storiesData ->
            val tray = storiesData.optJSONArray("tray")
            if (tray != null) {
                // Set as soon as a tray array exists, even if it is empty or holds no usable
                // entries.
                hasStoriesTray.element = true
                for (index in 0 until tray.length()) {
                    val entry = tray.optJSONObject(index)
                    if (entry == null || entry.optString("reel_type") != "user_reel") {
                        continue
                    }
                    val user = entry.optJSONObject("user")
                    if (user != null) {
                        // The entry's own id wins over the user's pk, then the user's id.
                        val id = entry.optNonBlankString("id")
                            ?: user.optNonBlankString("pk")
                            ?: user.optNonBlankString("id")
                        val username = user.optNonBlankString("username")
                        if (id != null && username != null && InstagramUrls.isValidUsername(username)) {
                            val profilePicUrl = user.optNonBlankString("profile_pic_url")
                                ?: user.optJSONObject("hd_profile_pic_url_info")?.let { it.optNonBlankString("url") }
                            if (profilePicUrl != null) {
                                stories.putIfAbsent(id, StoryTrayEntry(id, username, profilePicUrl))
                            }
                        }
                    }
                }
            }
        }
    }
}
