/*
 * Pulls photo and video URLs out of story JSON into a PostModel, and also serves a few unrelated
 * roles picked by constructor: a request descriptor written to a JsonWriter, a weak-reference
 * table for engine resources, and an emoji metadata index. All roles share the four untyped fields
 * source, descriptor, container and table. Each method casts those fields to the types its own
 * role needs, so a method only works on an instance built for that role. The static JSON walkers
 * find the matching nodes for the two parse methods, which pass each result through addMedia.
 */
package app.stories

import a1.MetadataList
import a1.MetadataItem
import android.graphics.Typeface
import android.net.Uri
import android.util.Base64
import android.util.JsonWriter
import app.download.model.MediaModel
import app.download.model.PostModel
import org.json.JSONArray
import org.json.JSONObject
import v7.g_2
import v7.h
import z0.MetadataRepoNode
import z0.EmojiMetadata
import z5.ResourceWeakReference
import z5.ResourceListener
import z5.EngineResource
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer

class StoryMediaParser : g_2 {

    companion object {
        @JvmStatic
        fun collectByKey(node: Any?, key: String): ArrayList<Any> {
            val collected = ArrayList<Any>()
            when (node) {
                is JSONObject -> {
                    if (node.has(key) && !node.isNull(key)) collected.add(node)
                    val keys = node.keys()
                    while (keys.hasNext()) collected.addAll(collectByKey(node.opt(keys.next()), key))
                }
                is JSONArray -> {
                    var i = 0
                    while (i < node.length()) { collected.addAll(collectByKey(node.opt(i), key)); i++ }
                }
            }
            return collected
        }

        @JvmStatic
        fun collectValuesByKey(node: Any?, key: String): ArrayList<Any> {
            val collected = ArrayList<Any>()
            when (node) {
                is JSONObject -> {
                    if (node.has(key) && !node.isNull(key)) collected.add(node.get(key))
                    val keys = node.keys()
                    while (keys.hasNext()) collected.addAll(collectValuesByKey(node.opt(keys.next()), key))
                }
                is JSONArray -> {
                    var i = 0
                    while (i < node.length()) { collected.addAll(collectValuesByKey(node.opt(i), key)); i++ }
                }
            }
            return collected
        }

        @JvmStatic
        fun findObjectWithKey(node: Any?, key: String): JSONObject? {
            return when (node) {
                is JSONObject -> {
                    if (node.has(key)) {
                        if (!node.isNull(key)) node else null
                    } else {
                        val keys = node.keys()
                        var result: JSONObject? = null
                        // Stops at the first child branch that yields an object, so later keys are
                        // not searched.
                        while (keys.hasNext()) { result = findObjectWithKey(node.opt(keys.next()), key) ?: result; if (result != null) break }
                        result
                    }
                }
                is JSONArray -> {
                    var result: JSONObject? = null
                    var i = 0
                    while (i < node.length()) { result = findObjectWithKey(node.opt(i), key) ?: result; if (result != null) break; i++ }
                    result
                }
                else -> null
            }
        }

        @JvmStatic
        fun isHttpUrl(raw: String): Boolean {
            // A string with no scheme gives a null scheme, and a null String? compared with equals
            // is false, so empty or relative input returns false.
            val scheme = Uri.parse(raw.trim()).scheme
            return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
        }
    }

    /**
     * Tries the photo_image holders first. Only if there are none does it read the
     * all_subattachments node lists and then the currMedia objects, both of which are scanned.
     * Entries without a uri are skipped, and an empty id becomes null, which bypasses the
     * duplicate check in addMedia.
     */
    fun parsePhotoAttachments(root: JSONObject) {
        val imageNodes = collectByKey(root, "photo_image")
        if (!imageNodes.isEmpty()) {
            imageNodes.forEach {
                val wrapper = it as JSONObject
                val url = wrapper.optJSONObject("photo_image")?.optString("uri")
                if (!url.isNullOrEmpty()) addMedia(MediaModel(wrapper.optString("id").ifEmpty { null }, url))
            }
            // Returning here keeps the other two layouts from being read once any photo_image
            // holder exists, even if none of those holders had a uri.
            return
        }
        for (container in collectValuesByKey(root, "all_subattachments")) {
            if (container is JSONObject) {
                // A container without a nodes array is skipped rather than failing.
                val nodes = container.optJSONArray("nodes") ?: continue
                for (i in 0 until nodes.length()) {
                    val node = nodes.optJSONObject(i)
                    val media = node?.optJSONObject("media")
                    val url = media?.optJSONObject("image")?.optString("uri")
                    if (!url.isNullOrEmpty()) addMedia(MediaModel(media?.optString("id")?.ifEmpty { null }, url))
                }
            }
        }
        for (media in collectValuesByKey(root, "currMedia")) {
            if (media is JSONObject) {
                val url = media.optJSONObject("image")?.optString("uri")
                if (!url.isNullOrEmpty()) addMedia(MediaModel(media.optString("id").ifEmpty { null }, url))
            }
        }
    }

    /**
     * Reads the delivery-response layout first and falls back to the legacy fields only when no
     * object holds videoDeliveryResponseFragment. Each video is added with its thumbnail uri,
     * which may be null.
     */
    fun parseVideoAttachments(root: JSONObject) {
        val videoNodes = collectByKey(root, "videoDeliveryResponseFragment")
        if (!videoNodes.isEmpty()) {
            videoNodes.forEach {
                val video = it as JSONObject
                val thumb = video.optJSONObject("preferred_thumbnail")?.optJSONObject("image")?.optString("uri")
                val urls = video.optJSONObject("videoDeliveryResponseFragment")?.optJSONObject("videoDeliveryResponseResult")?.optJSONArray("progressive_urls")
                // The last progressive url is the one used
                val videoUrl = urls?.optJSONObject(urls.length() - 1)?.optString("progressive_url")
                // For an empty progressive_urls array, optJSONObject(-1) gives null, so that video
                // is not added.
                if (!videoUrl.isNullOrEmpty()) addMedia(MediaModel(video.optString("id").ifEmpty { null }, thumb, videoUrl))
            }
            return
        }
        for (node in collectByKey(root, "videoDeliveryLegacyFields")) {
            if (node is JSONObject) {
                val id = node.optString("id")
                val thumb = node.optJSONObject("preferred_thumbnail")?.optJSONObject("image")?.optString("uri")
                val legacy = node.optJSONObject("videoDeliveryLegacyFields")
                var sdUrl = legacy?.optString("browser_native_sd_url")
                // optString gives an empty string for a missing key, and isHttpUrl rejects it, so
                // the url becomes null. For example, a missing HD url with an https SD url falls
                // back to SD below.
                if (sdUrl != null && !isHttpUrl(sdUrl)) sdUrl = null
                var hdUrl = legacy?.optString("browser_native_hd_url")
                if (hdUrl != null && !isHttpUrl(hdUrl)) hdUrl = null
                // Prefer the HD url, fall back to SD
                val videoUrl = hdUrl ?: sdUrl
                if (!videoUrl.isNullOrEmpty()) addMedia(MediaModel(id.ifEmpty { null }, thumb, videoUrl))
            }
        }
    }

    /**
     * Request role: uri, verb, headers and body are kept for i to write later.
     */
    constructor(uri: String?, verb: String?, headers: Map<*, *>?, body: ByteArray?) {
        source = uri
        descriptor = verb
        table = headers
        container = body
    }

    /**
     * Parse role: every field starts null, and addMedia creates the PostModel on its first call.
     */
    constructor()

    // Uri, typeface or release listener, depending on the constructor used
    @JvmField
    var source: Any? = null

    // Verb or emoji metadata list
    @JvmField
    var descriptor: Any? = null

    // Request body, emoji root node, reference queue or collected media
    @JvmField
    var container: Any? = null

    // Headers, emoji char array or active entries
    @JvmField
    var table: Any? = null

    /**
     * Needs a HashMap in table and a ReferenceQueue in container. The new weak reference is
     * registered with that queue. If key already had a reference, the old one gets its c field set
     * to null and its referent cleared. This runs under the same instance lock as the removal in
     * onEntryCleared.
     */
    @Synchronized
    fun putEntry(key: com.bumptech.glide.load.Key?, entry: EngineResource?) {
        val weakRef = ResourceWeakReference(key, entry, container as ReferenceQueue<Any?>)
        val result = (table as HashMap<Any?, Any?>).put(key, weakRef) as ResourceWeakReference?
        if (result != null) {
            result.c = null
            result.clear()
        }
    }

    /**
     * Appends to the PostModel's mediaModels. The id check is a linear scan over those already
     * collected, and media with a null id is always added.
     */
    fun addMedia(media: MediaModel) {
        val id = media.id
        if (container == null) {
            container = PostModel()
        }
        // Media with an already collected id is skipped
        if (id != null && (container as PostModel?)?.mediaModels?.any { it.id == id } == true) return
        (container as PostModel?)?.mediaModels?.add(media)
    }

    /**
     * Removes the entry's key from table under the instance lock. Only when entry.b is true and
     * entry.c is non-null does it wrap entry.c in a new EngineResource, and it hands that to the
     * listener held in source outside the lock.
     */
    fun onEntryCleared(entry: ResourceWeakReference) {
        val result = synchronized(this) {
            (table as HashMap<Any?, Any?>).remove(entry.a)
            if (entry.b) entry.c else null
        } ?: return
        val listener = source as ResourceListener
        val released = EngineResource(result, true, false, entry.a, listener)
        listener.e(entry.a, released)
    }

    @Throws(IOException::class)
    override fun i(writer: JsonWriter) {
        val url = source as String?
        val method = descriptor as String?
        val headers = table as Map<*, *>?
        val body = container as ByteArray?

        writer.name("params").beginObject()
        writer.name("firstline").beginObject()
        writer.name("uri").value(url)
        writer.name("verb").value(method)
        writer.endObject()

        h.d(writer, headers)

        if (body != null) {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into longer output.
            writer.name("body").value(Base64.encodeToString(body, 0))
        }
        // Closes only params, so the caller must already be inside an open object and must close
        // it afterwards.
        writer.endObject()
    }

    /**
     * Metadata role: reads an entry count from the list, then, for each emoji, stores its
     * codepoint in table and inserts the emoji into the root node kept in container.
     */
    constructor(typeface: Typeface, reader: MetadataList) {
        source = typeface
        descriptor = reader
        container = MetadataRepoNode(1024)
        // Length of the metadata vector in the flatbuffer table
        val emojiListOffset: Int = reader.a(6)
        // An offset of 0 means the field is absent, which gives length 0 and an empty table.
        // Otherwise the vector starts at its field position plus the relative offset stored there,
        // so a field at 100 holding 20 puts the vector at 120, and the vector's first int is its
        // length.
        val emojiListLength: Int = if (emojiListOffset != 0) {
            val vectorField = emojiListOffset + reader.c
            val vectorStart = (reader.B as ByteBuffer).getInt(vectorField) + vectorField
            (reader.B as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        // Two chars per emoji because a codepoint may need a surrogate pair, so 5 entries give a
        // 10-char array.
        table = CharArray(emojiListLength * 2)
        val emojiCountOffset: Int = reader.a(6)
        val emojiCount: Int = if (emojiCountOffset != 0) {
            val vectorField = emojiCountOffset + reader.c
            val vectorStart = (reader.B as ByteBuffer).getInt(vectorField) + vectorField
            (reader.B as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        for (i in 0 until emojiCount) {
            val emoji = EmojiMetadata(this, i)
            val idItem: MetadataItem = emoji.b()
            val codepointOffset: Int = idItem.a(4)
            val codepoint: Int = if (codepointOffset != 0) {
                (idItem.B as ByteBuffer).getInt(codepointOffset + idItem.c)
            } else {
                0
            }
            // Writes at index i*2. A BMP codepoint fills one slot and leaves the second as char 0,
            // while a supplementary codepoint such as U+1F600 fills both. An absent id writes
            // codepoint 0.
            Character.toChars(codepoint, table as CharArray, i * 2)
            val lengthItem: MetadataItem = emoji.b()
            val emojiCodepointOffset: Int = lengthItem.a(16)
            val emojiCodepointLength: Int = if (emojiCodepointOffset != 0) {
                val vectorField = emojiCodepointOffset + lengthItem.c
                val vectorStart = (lengthItem.B as ByteBuffer).getInt(vectorField) + vectorField
                (lengthItem.B as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }
            // An empty or absent codepoint vector throws IllegalArgumentException, which aborts
            // the whole constructor.
            androidx.core.util.Preconditions.checkArgument(
                if (emojiCodepointLength > 0) {
                    true
                } else {
                    false
                },
                "invalid metadata codepoint length"
            )
            val rootNode = container as MetadataRepoNode
            val nodeItem: MetadataItem = emoji.b()
            val nodeCodepointOffset: Int = nodeItem.a(16)
            val nodeCodepointLength: Int = if (nodeCodepointOffset != 0) {
                val vectorField = nodeCodepointOffset + nodeItem.c
                val vectorStart = (nodeItem.B as ByteBuffer).getInt(vectorField) + vectorField
                (nodeItem.B as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }
            // Passes start 0 and the last index, so a codepoint length of 3 gives end index 2.
            rootNode.a(emoji, 0, nodeCodepointLength - 1)
        }
    }
}
