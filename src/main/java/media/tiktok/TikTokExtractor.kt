/*
 * Turns a TikTok post page into a list of MediaModel entries. parseDocument first gathers cookies
 * from the whole redirect chain. It then reads the rehydration JSON under the first detail scope
 * present, checks its statusCode and picks image URLs, a cover and a play address. When the JSON
 * or the detail scope is missing, it scans the raw HTML for the first imagePost object with
 * images. mediaItems can only be read after parseDocument has run to the end, and every parse
 * failure is thrown as a JSONException.
 */
package media.tiktok

import android.content.Context
import app.api.HtmlJsonApi
import okhttp3.Cookie
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Reads TikTok media from the page's embedded `__UNIVERSAL_DATA_FOR_REHYDRATION__` state,
 * falling back to scanning the HTML for `"imagePost"` objects.
 */
class TikTokExtractor(
    context: Context,
    link: String,
    settings: (Any?) -> Unit
) : HtmlJsonApi(context, link, settings) {
    /**
     * Each entry holds either an image URL alone, or a video URL with an optional cover.
     */
    lateinit var mediaItems: List<MediaModel>

    /**
     * A Cookie header string such as "a=1; b=2", or null.
     */
    var cookies: String? = null

    companion object {
        /**
         * Tried in this order, and the first scope present wins.
         */
        val DETAIL_SCOPES =
            listOf("webapp.video-detail", "webapp.reflow.video.detail")

        /**
         * Strings are returned as they are, and objects defer to their first URL array under any
         * of three spellings. Arrays yield their first non-blank entry, and anything else, null
         * included, gives "". For example, {"urlList":["","u"]} gives "u".
         */
        fun extractUrl(value: Any?): String {
            return when (value) {
                is String -> value
                is JSONObject -> extractUrl(
                    value.optJSONArray("urlList") ?: value.optJSONArray("url_list")
                    ?: value.optJSONArray("UrlList")
                )

                is JSONArray -> (0 until value.length())
                    .firstNotNullOfOrNull { value.optString(it).takeIf(String::isNotBlank) } ?: ""

                else -> ""
            }
        }

        /**
         * JSONTokener reads only one value, so any HTML after the object is ignored. It returns
         * the first imagePost whose images give at least one URL, with duplicates removed.
         */
        fun parseImagePosts(html: String): List<MediaModel> {
            var searchFrom = 0

            while (searchFrom < html.length) {
                val markerIndex = html.indexOf("\"imagePost\"", searchFrom)

                if (markerIndex < 0) {
                    break
                }

                // This is the next brace after the marker, which may belong to a later object if
                // this imagePost is not an object.
                val objectStart = html.indexOf('{', markerIndex + "\"imagePost\"".length)

                if (objectStart < 0) {
                    break
                }

                // Broken JSON gives null here, so the URL list is empty and the scan goes on.
                val imagePost = runCatching {
                    JSONTokener(html.substring(objectStart)).nextValue() as? JSONObject
                }.getOrNull()

                val imageUrls = parseImageUrls(imagePost?.optJSONArray("images")).distinct()

                if (imageUrls.isNotEmpty()) {
                    return imageUrls.map { imageUrl -> MediaModel(imageUrl, null) }
                }

                searchFrom = objectStart + 1
            }

            return emptyList()
        }

        /**
         * Entries that are not objects, or have no URL, are skipped. Order is kept, and duplicates
         * are not removed here.
         */
        fun parseImageUrls(imageUrls: JSONArray?): List<String> {
            if (imageUrls == null) {
                return emptyList()
            }

            // 10 is only a capacity hint.
            return buildList(10) {
                for (index in 0 until imageUrls.length()) {
                    val image = imageUrls.optJSONObject(index) ?: continue

                    extractUrl(image.opt("imageURL"))
                        .takeIf(String::isNotEmpty)
                        ?.let(this::add)
                }
            }
        }
    }

    override fun parseDocument() {
        super.parseDocument()

        // Collect cookies from the whole redirect chain, oldest response first.
        val cookieValues = linkedMapOf<String, String>()
        // Walks priorResponse back to the first request, then reverses the list so later responses
        // overwrite an earlier cookie with the same name.
        val responses = generateSequence(response) { previous -> previous.priorResponse }
            .toList()
            .asReversed()

        for (redirectedResponse in responses) {
            Cookie.parseAll(redirectedResponse.request.url, redirectedResponse.headers)
                .forEach { cookie -> cookieValues[cookie.name] = cookie.value }
        }

        // No cookies gives a blank string, which becomes null, so the value set earlier is kept.
        cookies = cookieValues.entries.joinToString(separator = "; ") { (name, value) ->
            "$name=$value"
        }.ifBlank { null } ?: cookies

        val universalData =
            selectScriptJson("__UNIVERSAL_DATA_FOR_REHYDRATION__")

        if (universalData == null) {
            // Without the rehydration script, the raw HTML in pageSource is scanned instead, and only
            // an empty result is an error.
            mediaItems = parseImagePosts(pageSource.orEmpty())

            if (mediaItems.isNotEmpty()) {
                return
            }

            throw JSONException("__UNIVERSAL_DATA_FOR_REHYDRATION__ was not found in TikTok HTML")
        }

        val defaultScope = universalData.optJSONObject("__DEFAULT_SCOPE__")
            ?: throw JSONException("__DEFAULT_SCOPE__ was not found in TikTok JSON")
        // Looks for "webapp.video-detail" first, then "webapp.reflow.video.detail".
        val videoDetail = DETAIL_SCOPES.firstNotNullOfOrNull(defaultScope::optJSONObject)

        if (videoDetail == null) {
            mediaItems = parseImagePosts(pageSource.orEmpty())

            if (mediaItems.isNotEmpty()) {
                return
            }
            throw JSONException("TikTok video detail was not found in TikTok JSON")
        }

        // A missing statusCode reads as -1 and is treated as an error.
        val statusCode = videoDetail.optInt("statusCode", -1)

        if (statusCode != 0) {
            val statusMessage = videoDetail.optString("statusMessage").takeIf(String::isNotBlank)
                ?: videoDetail.optString("statusMsg").takeIf(String::isNotBlank)
                ?: "TikTok returned statusCode $statusCode"

            throw JSONException(statusMessage)
        }

        val itemStruct = videoDetail.optJSONObject("itemInfo")?.optJSONObject("itemStruct")
            ?: throw JSONException("itemInfo.itemStruct was not found in TikTok JSON")
        // An empty object keeps the later opt calls returning null, so the extractUrl calls below
        // yield "".
        val video = itemStruct.optJSONObject("video") ?: JSONObject()
        val imagePost = itemStruct.optJSONObject("imagePost")
        val imageUrls = parseImageUrls(imagePost?.optJSONArray("images"))
        val imageCover = extractUrl(imagePost?.optJSONObject("cover")?.opt("imageURL"))

        // The cover is taken from the image-post cover, then video.cover, then originCover, and
        // may stay empty.
        val coverUrl = imageCover.ifEmpty { extractUrl(video.opt("cover")) }.ifEmpty {
            extractUrl(video.opt("originCover"))
        }

        var noWatermarkUrl = extractUrl(video.opt("playAddr"))

        if (noWatermarkUrl.isNullOrEmpty()) {
            noWatermarkUrl = extractUrl(video.opt("PlayAddrStruct"))
        }

        if (noWatermarkUrl.isNullOrEmpty()) {
            // Sorted by ascending Bitrate, with a missing value read as 0, so the lowest bitrate
            // that has a URL wins. For example, bitrates 800 and 300 give the PlayAddr of the 300
            // entry.
            noWatermarkUrl = video.optJSONArray("bitrateInfo")
                ?.let { bitrateInfo ->
                    (0 until bitrateInfo.length()).asSequence()
                        .map(bitrateInfo::optJSONObject)
                        .filterIsInstance<JSONObject>()
                        .sortedBy { bitrate -> bitrate.optInt("Bitrate") }
                        .firstNotNullOfOrNull { bitrate ->
                            extractUrl(bitrate.optJSONObject("PlayAddr")).takeIf(String::isNotEmpty)
                        }
                }.orEmpty()
        }

        // Posts that expose image URLs are treated as image posts, everything else as a video.
        val preferredContentType = when {
            imageUrls.isNotEmpty() -> ContentType.IMAGE_POST

            else -> ContentType.VIDEO
        }

        mediaItems = when (preferredContentType) {
            ContentType.IMAGE_POST -> imageUrls.map { imageUrl -> MediaModel(imageUrl, null) }
            else -> {
                // A video with no play URL gives an empty list and does not throw, unlike the
                // fallback paths above.
                if (noWatermarkUrl.isNullOrEmpty()) {
                    emptyList()
                } else {
                    listOf(
                            MediaModel(
                                imageUrl = coverUrl.takeIf(String::isNotEmpty),
                                videoUrl = noWatermarkUrl
                            )
                    )
                }
            }
        }
    }

    /**
     * Only the first "/photo/" is replaced, so ".../photo/123" becomes ".../video/123". Links
     * without it come back unchanged.
     */
    fun toVideoUrl(): String {
        return link
            .replaceFirst("/photo/", "/video/")
    }
}

/** What a TikTok post holds. */
enum class ContentType { IMAGE_POST, VIDEO }
