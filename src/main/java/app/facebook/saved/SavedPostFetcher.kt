/*
 * Extracts media URLs for one post from HTML elements whose text is parsed as JSON, and gathers
 * them into a single PostModel. The caller sets htmlDocs, derives postId from the link with
 * extractPostId, then calls parsePostFromHtml or parseStories. Each of these finds a matching
 * element, walks its JSON tree with the recursive companion helpers and feeds every URL found
 * through addMedia. addMedia creates result on first use and drops media whose id is already
 * present, so result stays null when nothing is found. Videos are extracted before photos, and
 * photos are tried only while result is still null.
 */
package app.facebook.saved

import android.content.Context
import android.net.Uri
import app.api.BaseApi
import app.download.model.MediaModel
import app.download.model.PostModel
import org.jsoup.nodes.Element
import org.json.JSONArray
import org.json.JSONObject

internal class SavedPostFetcher(context: Context, val link: String, settings: (BaseApi) -> Unit) : BaseApi(context, settings) {
    /**
     * The html() text of each element must itself be JSON; elements that fail to parse are skipped
     * by the catch blocks below.
     */
    var htmlDocs: List<Element> = emptyList()
    /**
     * Stays null until the first addMedia call, so null means no media was found.
     */
    var result: PostModel? = null
    /**
     * Set by extractPostId; it selects the matching document and the story that moves to the
     * front.
     */
    var postId = ""
    var cacheKey: String? = null
    /**
     * Appends unless an entry with the same non-null id already exists; a media whose id is null
     * is never deduplicated. The check is a linear scan over the list.
     */
    fun addMedia(mediaModel: MediaModel) {
        val id = mediaModel.id
        if (result == null) {
            result = PostModel()
        }
        val postModel = result
        val activeMedia = postModel?.mediaModels
        if (id != null && postModel != null && activeMedia != null && activeMedia.isNotEmpty()) {
            for (existingMedia in activeMedia) {
                if (existingMedia.id == id) {
                    return
                }
            }
        }
        result?.mediaModels?.add(mediaModel)
    }

    /**
     * Picks the first document whose first "result" object has a data entry whose post_id or id
     * equals postId. It then extracts videos from that document and falls back to photos.
     */
    fun parsePostFromHtml() {
        var matchedDoc: Element? = null
        for (doc in htmlDocs) {
            val html = doc.html()
            // A cheap substring test filters out documents before any JSON parsing is attempted.
            if (!html.contains("\"$postId\"", false) || !html.contains(
                    "\"result\"",
                    false
                )
            ) {
                continue
            }
            try {
                // findObjectWithKey returns only the first object holding a non-null "result" in
                // depth-first order, so later result objects in the same document are never
                // checked.
                val queryResult =
                    findObjectWithKey(JSONObject(html), "result")?.opt("result") as? JSONObject
                val data = queryResult?.optJSONObject("data") ?: continue
                val keys = data.keys()
                var found = false
                while (keys.hasNext()) {
                    val item = data.optJSONObject(keys.next())
                    // optString returns an empty string for absent keys. For example, with postId
                    // "123" an entry {"post_id":"123"} matches.
                    if (item != null && (item.optString("post_id") == postId || item.optString("id") == postId)) {
                        found = true
                        break
                    }
                }
                if (found) {
                    matchedDoc = doc
                    break
                }
            } catch (ignored: Exception) {
            }
        }
        if (matchedDoc == null) {
            return
        }
        try {
            val root = JSONObject(matchedDoc.html())
            addVideoMedia(root)
            // Only runs when addVideoMedia added nothing and no earlier call had created result.
            if (result == null) {
                addPhotoMedia(root)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * If any object carries "photo_image", only those objects are used and the method returns.
     * Otherwise media under every "all_subattachments" value and every "currMedia" value are both
     * added.
     */
    fun addPhotoMedia(obj: JSONObject) {
        val imageNodes = collectObjectsWithKey(obj, "photo_image")
        if (imageNodes.isNotEmpty()) {
            for (node in imageNodes) {
                // collectObjectsWithKey returns only JSONObject entries, so this cast cannot fail.
                val image = node as JSONObject
                val photoImage = image.optJSONObject("photo_image")
                val url = photoImage?.optString("uri")
                if (!url.isNullOrEmpty()) {
                    val id = image.optString("id")
                    // An empty id is passed as null, so such media skip deduplication.
                    addMedia(MediaModel(if (id.isNotEmpty()) id else null, url))
                }
            }
            return
        }
        val subattachments = collectValuesForKey(obj, "all_subattachments")
        for (node in subattachments) {
            if (node !is JSONObject) {
                continue
            }
            // Each all_subattachments object is read as a nodes array whose entries carry the URL
            // at media.image.uri.
            val nodes = node.optJSONArray("nodes") ?: continue
            for (i in 0 until nodes.length()) {
                val attachment = nodes.optJSONObject(i) ?: continue
                val media = attachment.optJSONObject("media")
                val image = media?.optJSONObject("image")
                val url = image?.optString("uri")
                if (!url.isNullOrEmpty()) {
                    val id = media?.optString("id")?.ifEmpty { null }
                    addMedia(MediaModel(id, url))
                }
            }
        }
        // currMedia values are added after the subattachments; addMedia drops any whose id
        // repeats.
        val currentMedias = collectValuesForKey(obj, "currMedia")
        for (node in currentMedias) {
            if (node is JSONObject) {
                val image = node.optJSONObject("image")
                val url = image?.optString("uri")
                if (!url.isNullOrEmpty()) {
                    val id = node.optString("id").ifEmpty { null }
                    addMedia(MediaModel(id, url))
                }
            }
        }
    }

    // Reads the post id from the link's path or query, depending on the link type.
    fun extractPostId(uri: Uri) {
        // Unrecognized link shapes leave postId unchanged. For example, /watch?v=10 gives "10",
        // /reel/55 gives "55" and /photo?fbid=7 gives "7".
        val paths = uri.pathSegments
        if (paths.isNotEmpty()) {
            // Only the first segment is lowercased; the later comparisons with "videos" and
            // "posts" are case-sensitive.
            val head = paths[0].lowercase()
            if ("watch" == head) {
                postId = uri.getQueryParameter("v") ?: ""
            } else if ("stories" == head || "reel" == head) {
                postId = paths.getOrNull(1) ?: ""
            } else if ("photo" == head) {
                postId = uri.getQueryParameter("fbid") ?: ""
            } else if ("groups" == head) {
                // For /groups/123/posts/456, segment 3 gives "456".
                postId = paths.getOrNull(3) ?: ""
            } else if (paths.size >= 3 && (paths[1] == "videos" || paths[1] == "posts")) {
                // For /somepage/videos/789, segment 2 gives "789".
                postId = paths.getOrNull(2) ?: ""
            }
        }
    }

    /**
     * Uses the first document containing a bucket object and reads edges under the first
     * unified_stories_with_notes object. It adds one media per edge from that edge's first
     * attachment, then moves the entry whose id equals postId to the front.
     */
    fun parseStories() {
        val doc = htmlDocs.firstOrNull { it.html().contains("{\"bucket\":{", false) }
        if (doc == null) {
            return
        }
        try {
            val root = JSONObject(doc.html())
            val stories =
                findObjectWithKey(root, "unified_stories_with_notes")?.opt("unified_stories_with_notes") as? JSONObject
            val edges = stories?.optJSONArray("edges")
            if (edges != null) {
                for (i in 0 until edges.length()) {
                    val edge = edges.optJSONObject(i) ?: continue
                    val node = edge.optJSONObject("node") ?: continue
                    val attachment = node.optJSONArray("attachments")?.optJSONObject(0) ?: continue
                    val media = attachment.optJSONObject("media") ?: continue
                    val previewImage = media.optJSONObject("previewImage")
                    val imageUrl = previewImage?.optString("uri")
                    val delivery = media.optJSONObject("videoDeliveryResponseFragment")
                    val deliveryResult = delivery?.optJSONObject("videoDeliveryResponseResult")
                    val progressiveUrls = deliveryResult?.optJSONArray("progressive_urls")
                    if (progressiveUrls != null) {
                        // Takes the last progressive_urls entry; for an empty array the index is
                        // -1, and optJSONObject returns null for it.
                        val video = progressiveUrls.optJSONObject(progressiveUrls.length() - 1)
                        val videoUrl = video?.optString("progressive_url")
                        // A story is added when it has either an image or a video URL, so one of
                        // the two may be null in the MediaModel.
                        if (!imageUrl.isNullOrEmpty() || !videoUrl.isNullOrEmpty()) {
                            addMedia(MediaModel(media.optString("id").ifEmpty { null }, imageUrl, videoUrl))
                        }
                    } else {
                        // Without delivery data, the story is treated as a photo using
                        // media.image.uri.
                        val image = media.optJSONObject("image")
                        val imageUrlFallback = image?.optString("uri")
                        if (!imageUrlFallback.isNullOrEmpty()) {
                            addMedia(MediaModel(media.optString("id").ifEmpty { null }, imageUrlFallback))
                        }
                    }
                }
            }
            // A local copy of the class property, so the null check holds for the lines below.
            val localResult = result
            if (localResult != null && postId.isNotEmpty()) {
                val medias = localResult.mediaModels
                // For ids [a, b, P] with postId P, index is 2 and the list becomes [P, a, b]; an
                // index of 0 or -1 leaves the order unchanged.
                val index = medias.indexOfFirst { it.id == postId }
                if (index > 0) {
                    medias.add(0, medias.removeAt(index))
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * When any object carries videoDeliveryResponseFragment, only those objects are used and the
     * legacy fields are ignored, even if none of them yields a URL.
     */
    fun addVideoMedia(obj: JSONObject) {
        val videoDeliveryNodes = collectObjectsWithKey(obj, "videoDeliveryResponseFragment")
        if (videoDeliveryNodes.isNotEmpty()) {
            for (node in videoDeliveryNodes) {
                val video = node as JSONObject
                val id = video.optString("id")
                val videoId = if (id.isNotEmpty()) id else null
                val delivery = video.optJSONObject("videoDeliveryResponseFragment")
                val deliveryResult = delivery?.optJSONObject("videoDeliveryResponseResult")
                val progressiveUrls = deliveryResult?.optJSONArray("progressive_urls")
                // Nodes without progressive_urls are skipped; a video whose URL is empty is not
                // added either.
                if (progressiveUrls == null) {
                    continue
                }
                val progressive = progressiveUrls.optJSONObject(progressiveUrls.length() - 1)
                val videoUrl = progressive?.optString("progressive_url")
                // The thumbnail comes from preferred_thumbnail.image.uri on the same object and
                // may be null.
                val thumbObj = video.optJSONObject("preferred_thumbnail")
                val image = thumbObj?.optJSONObject("image")
                val thumbUrl = image?.optString("uri")
                if (!videoUrl.isNullOrEmpty()) {
                    addMedia(MediaModel(videoId, thumbUrl, videoUrl))
                }
            }
            return
        }
        val legacyNodes = collectObjectsWithKey(obj, "videoDeliveryLegacyFields")
        for (node in legacyNodes) {
            val video = node as JSONObject
            val id = video.optString("id")
            val videoId = if (id.isNotEmpty()) id else null
            val thumbObj = video.optJSONObject("preferred_thumbnail")
            val image = thumbObj?.optJSONObject("image")
            val thumbUrl = image?.optString("uri")
            val legacy = video.optJSONObject("videoDeliveryLegacyFields")
            // The SD URL is kept only if its scheme is http or https, and the HD URL replaces it
            // under the same test. For example, an https SD URL paired with a schemeless HD value
            // yields the SD URL.
            var videoUrl = legacy?.optString("browser_native_sd_url")
            if (legacy == null || videoUrl == null || !isHttpUrl(videoUrl)) {
                videoUrl = null
            }
            if (legacy != null) {
                val hdUrl = legacy.optString("browser_native_hd_url")
                val validHdUrl = if (hdUrl != null && isHttpUrl(hdUrl)) hdUrl else null
                videoUrl = validHdUrl ?: videoUrl
            }
            if (!videoUrl.isNullOrEmpty()) {
                addMedia(MediaModel(videoId, thumbUrl, videoUrl))
            }
        }
    }

    companion object {
        @JvmStatic
        fun isHttpUrl(url: String): Boolean {
            val scheme = Uri.parse(url.trim()).scheme
            return scheme.equals("http", ignoreCase = true) || scheme.equals(
                "https",
                ignoreCase = true
            )
        }

        @JvmStatic
        fun collectObjectsWithKey(node: Any?, key: String): ArrayList<Any> {
            val out = ArrayList<Any>()
            if (node is JSONObject) {
                if (node.has(key) && !node.isNull(key)) {
                    out.add(node)
                }
                val keys = node.keys()
                while (keys.hasNext()) {
                    out.addAll(
                        collectObjectsWithKey(
                            node.opt(keys.next()),
                            key
                        )
                    )
                }
            } else if (node is JSONArray) {
                for (i in 0 until node.length()) {
                    out.addAll(collectObjectsWithKey(node.opt(i), key))
                }
            }
            return out
        }

        @JvmStatic
        fun findObjectWithKey(node: Any?, key: String): JSONObject? {
            if (node is JSONObject) {
                if (node.has(key)) {
                    if (!node.isNull(key)) {
                        return node
                    }
                } else {
                    val keys = node.keys()
                    while (keys.hasNext()) {
                        val found = findObjectWithKey(node.opt(keys.next()), key)
                        if (found != null) {
                            return found
                        }
                    }
                }
            } else if (node is JSONArray) {
                for (i in 0 until node.length()) {
                    val found = findObjectWithKey(node.opt(i), key)
                    if (found != null) {
                        return found
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun collectValuesForKey(node: Any?, key: String): ArrayList<Any> {
            val out = ArrayList<Any>()
            if (node is JSONObject) {
                if (node.has(key) && !node.isNull(key)) {
                    out.add(node.get(key))
                }
                val keys = node.keys()
                while (keys.hasNext()) {
                    out.addAll(
                        collectValuesForKey(
                            node.opt(keys.next()),
                            key
                        )
                    )
                }
            } else if (node is JSONArray) {
                for (i in 0 until node.length()) {
                    out.addAll(collectValuesForKey(node.opt(i), key))
                }
            }
            return out
        }
    }
}
