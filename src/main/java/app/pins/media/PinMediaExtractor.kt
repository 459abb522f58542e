/*
 * Turns one pin's JSON tree into MediaModel entries that all carry the given request headers.
 * Story-pin pages are tried first, and any media they yield is returned alone. Otherwise image
 * URLs are gathered from the image fields and product metadata, and video URLs from the "videos"
 * subtree. A found video gives one entry with a poster, and without one every distinct image
 * becomes an entry. The recursive collectors append into a caller-owned list in traversal order,
 * so earlier finds win later first-match and distinct steps.
 */
package app.pins.media

import app.download.model.MediaModel
import org.json.JSONArray
import org.json.JSONObject

object PinMediaExtractor {
    fun extractMedia(root: JSONObject, headers: Map<String, String>): List<MediaModel> {
        val storyPinMedia = extractStoryPinMedia(root, headers)
        // The dedupe key is the video URL, or the image URL for image-only entries, so a video
        // repeated across pages is kept once.
        if (storyPinMedia.isNotEmpty()) return storyPinMedia.distinctBy { it.videoUrl ?: it.imageUrl }

        val imageUrls = arrayListOf<String>()
        collectImageUrls(root.opt("images"), imageUrls)
        // These keys are scanned after "images", so their URLs sit later in the list and lose to
        // earlier ones when deduping keeps the first.
        listOf("images_orig", "images_1200x", "images_736x").forEach { key -> collectImageUrls(root.opt(key), imageUrls) }
        val metadata = root.optJSONObject("rich_metadata") ?: root.optJSONObject("richMetadata")
        val products = metadata?.optJSONArray("products")
        if (products != null) {
            for (i in 0 until products.length()) {
                val product = products.optJSONObject(i) ?: continue
                collectImageUrls(product.opt("additional_images"), imageUrls)
                collectImageUrls(product.opt("additional_images_per_spec"), imageUrls)
                // This builds keys such as "additionalImageSpec_orig" or "image_1200x" for every
                // size label.
                imageSizes.forEach { size ->
                    collectImageUrls(product.opt("additionalImageSpec_$size"), imageUrls)
                    collectImageUrls(product.opt("image_$size"), imageUrls)
                }
            }
        }
        // The same image is served under several size folders; dedupe by its file name
        val uniqueImages = imageUrls.distinctBy { url ->
            url.substringAfter("i.pinimg.com/", url).substringAfterLast('/', "").substringBefore('?').let { path -> path.substringBeforeLast('/', path) }
        }.distinctBy { url ->
            url.substringAfter("i.pinimg.com/", url).substringAfterLast('/', "").substringBefore('?').let { path -> path.substringBeforeLast('/', path) }
        }

        val videoUrls = arrayListOf<String>()
        collectVideoUrls(root.opt("videos"), videoUrls)
        // The nested "videoList" is read from this object for the fixed-quality lookup below.
        val videoList = root.optJSONObject("videos")
        // Qualities go from highest to lowest, and the first URL that passes isVideoUrl is taken;
        // pickVideoUrl over all collected URLs is only the fallback.
        val directVideo = listOf("v1080P", "v720P", "v540P", "v480P", "v360P")
            .firstNotNullOfOrNull { quality -> videoList?.optJSONObject("videoList")?.optJSONObject(quality)?.optString("url")?.takeIf(::isVideoUrl) }
            ?: pickVideoUrl(videoUrls)
        if (directVideo != null) {
            // buildSet keeps insertion order, so the first thumbnail met in traversal is the
            // poster; with none, the first distinct image is used.
            val poster = buildSet<String>(10) { collectThumbnailUrls(root.opt("videos"), this) }.firstOrNull() ?: uniqueImages.firstOrNull()
            // When a video exists, the result has exactly one entry and the images are not
            // returned separately.
            return mutableListOf(MediaModel(imageUrl = poster, videoUrl = directVideo, requestHeaders = headers))
        }
        // This is empty when neither a video nor any image URL was found.
        return uniqueImages.map { MediaModel(imageUrl = it, requestHeaders = headers) }
    }

    /**
     * This is a depth-first search returning the first match in key order, or null. A match is an
     * object whose entityId or id equals the id and that has images_orig, images or storyPinData,
     * or any object stored under a key equal to the id.
     */
    fun findObjectById(node: Any?, id: String): JSONObject? {
        when (node) {
            is JSONObject -> {
                if ((node.optString("entityId") == id || node.optString("id") == id) && (node.has("images_orig") || node.has("images") || node.has("storyPinData"))) return node
                node.keys().forEach { key ->
                    val value = node.opt(key)
                    if (key == id && value is JSONObject) return value
                    findObjectById(value, id)?.let { return it }
                }
            }
            is JSONArray -> for (i in 0 until node.length()) findObjectById(node.opt(i), id)?.let { return it }
        }
        return null
    }

    // Prefers an H.264 mp4, then any mp4, then an HLS playlist
    fun pickVideoUrl(urls: ArrayList<String>): String? = urls.firstOrNull {
        // The extension is checked without the query, but the codec markers are searched in the
        // whole URL. For example, [a.m3u8, b_hevc.mp4, c.mp4] gives c.mp4, [a.m3u8, b_hevc.mp4]
        // gives b_hevc.mp4, and an empty list gives null.
        val path = it.substringBefore('?')
        path.endsWith(".mp4", true) && !it.contains("hevc", true) && !it.contains("h265", true)
    } ?: urls.firstOrNull { it.substringBefore('?').endsWith(".mp4", true) }
    ?: urls.firstOrNull { it.substringBefore('?').endsWith(".m3u8", true) }

    /**
     * Each page gives at most one video entry, the best of all its blocks' videos, followed by its
     * distinct images. A missing storyPinData.pages gives an empty list.
     */
    private fun extractStoryPinMedia(root: JSONObject, headers: Map<String, String>): ArrayList<MediaModel> {
        val pages = root.optJSONObject("storyPinData")?.optJSONArray("pages") ?: return arrayListOf()
        val media = arrayListOf<MediaModel>()
        for (pageIndex in 0 until pages.length()) {
            val page = pages.optJSONObject(pageIndex) ?: continue
            val blocks = page.optJSONArray("blocks") ?: continue
            val videos = arrayListOf<String>()
            val images = arrayListOf<String>()
            var poster: String? = null
            for (blockIndex in 0 until blocks.length()) {
                val block = blocks.optJSONObject(blockIndex) ?: continue
                val blockVideos = arrayListOf<String>()
                collectVideoUrls(block, blockVideos)
                val blockPoster = listOf("images_orig", "images_1200x", "images_750x", "imageSpec_orig", "imageSpec_1200x", "imageSpec_750x", "imageAdjustedSpec_1200x", "imageAdjustedSpec_750x")
                    .firstNotNullOfOrNull { key -> block.optJSONObject(key)?.optString("url")?.takeIf { it.isNotBlank() } }
                // A block's still is listed as an image only for Image-typed blocks or blocks
                // without videos, so a video's cover frame is not emitted twice.
                if (blockPoster != null && (block.optString("__typename").contains("Image", ignoreCase = true) || blockVideos.isEmpty())) images.add(blockPoster)
                videos.addAll(blockVideos)
                // Only the first video block of a page supplies the poster.
                if (blockVideos.isNotEmpty() && poster == null) poster = buildSet<String>(10) { collectThumbnailUrls(block, this) }.firstOrNull()
            }
            pickVideoUrl(videos)?.let { media.add(MediaModel(imageUrl = poster, videoUrl = it, requestHeaders = headers)) }
            images.distinct().forEach { media.add(MediaModel(imageUrl = it, requestHeaders = headers)) }
        }
        return media
    }

    /**
     * Each object level contributes at most one URL, in this order: a direct "url", a preferred
     * size, then a canonical image. The search recurses into children only when that level yields
     * nothing.
     */
    fun collectImageUrls(node: Any?, urls: ArrayList<String>) {
        when (node) {
            is JSONObject -> {
                node.optString("url").takeIf(::isImageUrl)?.let { urls.add(it); return }
                val preferred = imageSizes.firstNotNullOfOrNull { size ->
                    node.optJSONObject(size)?.optString("url")?.takeIf(::isImageUrl)
                        ?: node.optJSONArray(size)?.optJSONObject(0)?.optString("url")?.takeIf(::isImageUrl)
                }
                val canonical = (node.optJSONObject("canonical_image") ?: node.optJSONObject("canonicalImage"))?.optString("url")?.takeIf(::isImageUrl)
                val canonicalList = node.optJSONObject("canonical_images") ?: node.optJSONObject("canonicalImages")
                val canonicalImage = canonical ?: canonicalList?.let { list ->
                    imageSizes.firstNotNullOfOrNull { size -> (list.optJSONObject(size) ?: list.optJSONObject(size.replace("x", "X")))?.optString("url")?.takeIf(::isImageUrl) }
                        ?: list.keys().asSequence().map(list::optString).firstOrNull(::isImageUrl)
                }
                (preferred ?: canonicalImage)?.let { urls.add(it); return }
                // No direct image found on this level, search nested values
                node.keys().forEach { collectImageUrls(node.opt(it), urls) }
            }
            is JSONArray -> for (i in 0 until node.length()) collectImageUrls(node.opt(i), urls)
        }
    }

    /**
     * This collects every "thumbnail" string at any depth, and the set drops repeats.
     */
    fun collectThumbnailUrls(node: Any?, urls: MutableSet<String>) {
        when (node) {
            is JSONObject -> {
                node.optString("thumbnail").takeIf(::isImageUrl)?.let(urls::add)
                node.keys().forEach { collectThumbnailUrls(node.opt(it), urls) }
            }
            is JSONArray -> for (i in 0 until node.length()) collectThumbnailUrls(node.opt(i), urls)
        }
    }

    /**
     * Unlike the image collector, this never stops early and also accepts bare string values
     * anywhere in the tree.
     */
    fun collectVideoUrls(node: Any?, urls: ArrayList<String>) {
        when (node) {
            is String -> if (isVideoUrl(node)) urls.add(node)
            is JSONObject -> {
                node.optString("url").takeIf(::isVideoUrl)?.let(urls::add)
                node.keys().forEach { collectVideoUrls(node.opt(it), urls) }
            }
            is JSONArray -> for (i in 0 until node.length()) collectVideoUrls(node.opt(i), urls)
        }
    }

    /**
     * The extension check is case-sensitive and ignores the query and fragment, so ".../x.JPG" is
     * rejected.
     */
    fun isImageUrl(url: String): Boolean = url.startsWith("https://i.pinimg.com/") && url.substringBefore('?').substringBefore('#').matches(Regex(""".*\.(?:jpe?g|png|webp)$"""))

    /**
     * Any https host is accepted, and the extension match ignores case and the query string.
     */
    fun isVideoUrl(url: String): Boolean = url.startsWith("https://") && (url.substringBefore('?').endsWith(".mp4", true) || url.substringBefore('?').endsWith(".m3u8", true))

    /**
     * Order sets priority, because lookups take the first size that matches.
     */
    val imageSizes = listOf("orig", "originals", "1200x", "736x", "564x", "474x", "236x")
}
