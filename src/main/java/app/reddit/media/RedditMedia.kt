/*
 * Turns a Reddit listing JSON array into a PostModel of downloadable media, and pulls video poster
 * URLs out of page HTML. parseMedia gathers media ids either from gallery data or, when there is
 * none, from player links in the self text plus the media_metadata keys. It then maps each id's
 * metadata entry to a MediaModel according to its "e" type. If no entry yields media, it falls
 * back to the post's own video or direct image. Shared helpers decode HTML entities, pick the
 * first usable stream and rewrite preview hosts, and every model gets the same Referer header.
 */
package app.reddit.media

import app.download.model.MediaModel
import app.download.model.PostModel
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.parser.Parser

/**
 * Parses Reddit post JSON and page HTML into downloadable media.
 */
object RedditMedia {

	/**
	 * Group 1 captures the media id; it is matched against the post's self text and its HTML form.
	 */
	val videoPattern = Regex("""reddit\.com/link/[A-Za-z0-9_]+/(?:video|image)/([A-Za-z0-9]+)/player""")

	fun parseMedia(json: Any?, referer: String): PostModel? {
		// Only a listing array whose element 0 holds the post is accepted; any other shape returns
		// null.
		val root = json as? JSONArray ?: return null
		val children = root.optJSONObject(0)
			?.optJSONObject("data")
			?.optJSONArray("children") ?: return null
		val data = children.optJSONObject(0)?.optJSONObject("data") ?: return null
		val headers = mapOf("Referer" to referer)
		val metadata = data.optJSONObject("media_metadata") ?: JSONObject()
		val galleryItems = data.optJSONObject("gallery_data")?.optJSONArray("items")
		// LinkedHashSet keeps first-seen order and drops duplicates, so an id found both in a
		// player link and among the metadata keys is emitted once, in link order.
		val ids = LinkedHashSet<String>()
		if (galleryItems != null) {
			for (index in 0 until galleryItems.length()) {
				val item = galleryItems.optJSONObject(index) ?: continue
				item.optString("media_id")?.takeIf { it.isNotBlank() }?.let(ids::add)
			}
		} else {
			// Without gallery data, media ids come from embedded player links and the metadata keys
			val hint = "${data.optString("selftext")}\n${data.optString("selftext_html")}"
			videoPattern.findAll(hint).forEach { match ->
				ids.add(match.groupValues[1])
			}
			metadata.keys().asSequence().forEach { ids.add(it) }
		}
		val media = ids.mapNotNull { id ->
			val item = metadata.optJSONObject(id)
			// Ids with no metadata entry, or with a failed or deleted status, are skipped
			// individually rather than failing the whole post.
			if (item == null || item.optString("status") == "failed" || item.optString("status") == "deleted") {
				return@mapNotNull null
			}
			when (item.optString("e")) {
				"RedditVideo" -> {
					// HLS is tried before DASH, but only a URL whose path ends in .m3u8 or .mp4 is
					// accepted; if neither qualifies, the item is dropped.
					val streamUrl = pickStreamUrl(item.optString("hlsUrl"), item.optString("dashUrl"))
						?: return@mapNotNull null
					val thumbnail = item.optString("thumbnail")
						.takeIf { isHttpUrl(it) }?.let(::decodeUrl)
					MediaModel(
						id = id,
						imageUrl = thumbnail,
						videoUrl = streamUrl,
						requestHeaders = headers
					)
				}
				"Image" -> {
					val source = item.optJSONObject("s")?.optString("u")?.let(::toImageUrl)
					// Without a full-size source, the last usable entry of the "p" preview list is
					// used instead.
					if (source == null) {
						val previews = item.optJSONArray("p")
							?.let(::findLastPreviewUrl)
							?.let(::toImageUrl)
							?: return@mapNotNull null
						return@mapNotNull MediaModel(id = id, imageUrl = previews, requestHeaders = headers)
					}
					MediaModel(id = id, imageUrl = source, requestHeaders = headers)
				}
				"AnimatedImage" -> {
					val source = item.optJSONObject("s") ?: JSONObject()
					// An mp4 variant makes the animated image a video, with a preview image as its
					// thumbnail.
					val streamUrl = pickStreamUrl(source.optString("mp4"))
					if (streamUrl != null) {
						val previewUrl = item.optJSONArray("p")
							?.let(::findLastPreviewUrl)
							?.let(::toImageUrl)
						return@mapNotNull MediaModel(
							id = id,
							imageUrl = previewUrl,
							videoUrl = streamUrl,
							requestHeaders = headers
						)
					}
					// "gif" is preferred over "u", and each is kept only if its decoded path ends
					// in an image extension.
					val imageSource = listOf(source.optString("gif"), source.optString("u"))
						.asSequence()
						.map(::decodeUrl)
						.firstOrNull(::isImageUrl)
						?.let(::toImageUrl)
						?: item.optJSONArray("p")
							?.let(::findLastPreviewUrl)
							?.let(::toImageUrl)
					if (imageSource == null) {
						return@mapNotNull null
					}
					MediaModel(id = id, imageUrl = imageSource, requestHeaders = headers)
				}
				else -> null
			}
		}.toCollection(ArrayList())
		// This fallback runs only when no metadata item produced media; it covers plain video and
		// link posts.
		if (media.isEmpty()) {
			val redditVideo = data.optJSONObject("secure_media")?.optJSONObject("reddit_video")
				?: data.optJSONObject("preview")?.optJSONObject("reddit_video_preview")
			val streamUrl = redditVideo?.let {
				// The order is HLS, then fallback_url, then DASH, and the first one ending in
				// .m3u8 or .mp4 wins.
				pickStreamUrl(
					it.optString("hls_url"),
					it.optString("fallback_url"),
					it.optString("dash_url")
				)
			}
			if (streamUrl != null) {
				val thumbnail = data.optJSONObject("preview")
					?.optJSONArray("images")
					?.optJSONObject(0)
					?.optJSONObject("source")
					?.optString("url")
					?.let(::decodeUrl)
				media.add(MediaModel(imageUrl = thumbnail, videoUrl = streamUrl, requestHeaders = headers))
			} else {
				// The link target is used only if its path looks like an image; otherwise the
				// first preview source URL is tried.
				val direct = data.optString("url_overridden_by_dest")
					.takeIf { isImageUrl(it) }
					?: data.optJSONObject("preview")
						?.optJSONArray("images")
						?.optJSONObject(0)
						?.optJSONObject("source")
						?.optString("url")
						?.let(::decodeUrl)
						?.takeIf { isImageUrl(it) }
				if (direct != null) {
					media.add(MediaModel(imageUrl = direct, requestHeaders = headers))
				}
			}
		}
		// Returns null rather than an empty PostModel when nothing was found.
		return PostModel(media).takeIf { media.isNotEmpty() }
	}

	fun extractPosterUrls(html: String): List<String> {
		// For each player or video element, attributes are checked in this order, and the first
		// http(s) value containing "redd.it" is kept; distinct removes repeats across elements.
		return Parser.parse(html, "").select("shreddit-player, video")
			.mapNotNull { element ->
				sequenceOf("poster", "poster-url", "data-poster", "thumbnail")
					.map { element.attr(it) }
					.firstOrNull { isHttpUrl(it) && it.contains("redd.it", ignoreCase = true) }
					?.let(::decodeUrl)
			}.distinct()
	}

	fun pickStreamUrl(vararg urls: String): String? {
		return urls.asSequence()
			.map(::decodeUrl)
			.firstOrNull {
				(isHttpUrl(it) && it.substringBefore('?').substringBefore('#').endsWith(".m3u8", ignoreCase = true)) ||
					(isHttpUrl(it) && it.substringBefore('?').substringBefore('#').endsWith(".mp4", ignoreCase = true))
			}
	}

	fun decodeUrl(value: String): String {
		// Trims first, then turns HTML entities such as "&amp;" back into "&".
		return Parser.unescapeEntities(value.trim(), false)
	}

	fun toImageUrl(value: String): String? {
		val decoded = decodeUrl(value)
		if (!isHttpUrl(decoded)) return null
		return when {
			decoded.startsWith("https://preview.redd.it/", ignoreCase = true) -> {
				val url = decoded.substringBefore('?').substringBefore('#')
				url.replaceFirst(Regex("^https://preview\\.redd\\.it/"), "https://i.redd.it/")
			}
			else -> decoded
		}
	}

	fun isHttpUrl(value: String): Boolean {
		return value.startsWith("https://", ignoreCase = true) || value.startsWith("http://", ignoreCase = true)
	}

	fun isImageUrl(value: String): Boolean {
		if (!isHttpUrl(value)) return false
		val path = value.substringBefore('?').substringBefore('#')
		return path.endsWith(".jpg", ignoreCase = true) || path.endsWith(".jpeg", ignoreCase = true) ||
			path.endsWith(".png", ignoreCase = true) || path.endsWith(".webp", ignoreCase = true) ||
			path.endsWith(".gif", ignoreCase = true)
	}

	fun findLastPreviewUrl(previews: JSONArray): String? {
		// Walks backwards and returns the last non-empty "u", decoded; an empty array or one with
		// no usable entries gives null.
		for (index in previews.length() - 1 downTo 0) {
			val entry = previews.optJSONObject(index) ?: continue
			val url = entry.optString("u").takeIf { it.isNotEmpty() }?.let(::decodeUrl)
			if (url != null) {
				return url
			}
		}
		return null
	}
}
