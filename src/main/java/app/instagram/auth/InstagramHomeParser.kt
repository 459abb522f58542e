package app.instagram.auth

import app.download.model.PostEvent
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import app.utils.optNonBlankString

class InstagramHomeParser(
    private val userId: String?,
    private val target: Ref.ObjectRef<InstagramViewer?>,
    private val source: Ref.BooleanRef,
    private val holder: LinkedHashMap<String, PostEvent>
) {
    /**
     * Results go out through the refs; a viewer is set only if its id equals userId, when userId
     * is given.
     */
    fun visit(value: JSONObject) {
        value.optJSONObject("xdt_viewer")?.let { viewerData ->
            val element = viewerData.optJSONObject("user")
            if (element != null) {
                val id = element.optNonBlankString("id") ?: element.optNonBlankString("pk")
                val username = element.optNonBlankString("username")
                if (id != null && username != null && InstagramUrls.isValidUsername(username) && (userId == null || userId == id)) {
                    target.element = InstagramViewer(id, username)
                }
            }
        }
        value.optJSONObject("xdt_api__v1__feed__reels_tray")?.let { storiesData ->
            val id = storiesData.optJSONArray("tray")
            if (id != null) {
                // Set as soon as the tray array exists, even if it is empty.
                source.element = true
                for (index in 0 until id.length()) {
                    val element = id.optJSONObject(index)
                    if (element == null || element.optString("reel_type") != "user_reel") {
                        continue
                    }
                    val element2 = element.optJSONObject("user")
                    if (element2 != null) {
                        // The tray entry's id wins over the user's pk, then the user's id.
                        val id2 = element.optNonBlankString("id")
                            ?: element2.optNonBlankString("pk")
                            ?: element2.optNonBlankString("id")
                        val username = element2.optNonBlankString("username")
                        if (id2 != null && username != null && InstagramUrls.isValidUsername(username)) {
                            val profilePicUrl = element2.optNonBlankString("profile_pic_url")
                                ?: element2.optJSONObject("hd_profile_pic_url_info")?.let { it.optNonBlankString("url") }
                            // Entries with no profile picture are skipped.
                            if (profilePicUrl != null) {
                                // First entry per id wins; the map keeps tray order.
                                holder.putIfAbsent(id2, PostEvent(id2, username, profilePicUrl))
                            }
                        }
                    }
                }
            }
        }
    }
}
