/*
 * Runs one of several two-argument callbacks through a single function object: the integer type
 * picks the branch, and the captured target supplies the state that branch works on. Branches 0
 * and 1 open popup menus for download list rows. Branches 2, 4, 5 and 6 take a page URL and its
 * HTML. They write into their target before reading from it, try a fixed chain of extraction
 * sources in order, and return a post or tweet model or null. Branch 3 is a fold step that checks
 * coroutine contexts for a flow collector. Branch 7 and the default branch find the next delimiter
 * in a char sequence and return its position and length.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.selbevex.fb.activities.download

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import app.selbevex.fb.R
import app.core.MultiTypeHandler
import app.facebook.saved.SavedPostFetcher
import app.instagram.auth.MediaParser
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import media.MediaTypes
import app.download.model.DownloadItem
import app.api.HtmlJsonApi
import app.download.model.PostModel
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import app.pins.media.PinMediaExtractor
import app.pins.media.PinStory
import app.pins.media.PinterestPageState
import app.tweet.model.MediaModel
import app.tweet.model.MediaType
import app.tweet.model.TweetModel
import app.drarania.HydrationRecord
import app.drarania.XPostParser

/**
 * Two-argument callbacks sharing one class; [type] selects the behaviour and [target] is its captured value.
 */
class DownloadAction(@JvmField val type: Int, @JvmField val target: Any?) : (Any?, Any?) -> Any? {

    /**
     * Each branch casts arg1, arg2 and target to the types it expects, so a caller passing the
     * wrong types for this type gets a ClassCastException instead of a null result.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        return when (type) {
            0 -> {
                // Row menu for a finished download, anchored to the clicked view, with share and
                // delete entries.
                val fragment = target as DownloadedFilesFragment
                val anchor = arg1 as View
                val item = arg2 as DownloadItem
                val context = fragment.requireContext()
                val popup = PopupMenu(context, anchor)
                popup.menu.add(fragment.getString(R.string.share))
                // Items are added by title alone, so they carry no distinct item ids; a click can
                // only be told apart by its title or order.
                popup.menu.add(fragment.getString(R.string.delete))
                // The same listener class serves both menus, and the trailing 0 or 1 matches the
                // branch that built the menu.
                popup.setOnMenuItemClickListener(DownloadMenuClickListener(fragment, item, 0))
                popup.show()
                // The function type returns Any?, so menu branches hand back Unit.
                Unit
            }
            1 -> {
                // Row menu for a download still in progress; it has a single cancel entry.
                val fragment = target as DownloadingFragment
                val anchor = arg1 as View
                val item = arg2 as DownloadItem
                val context = fragment.requireContext()
                val popup = PopupMenu(context, anchor)
                popup.menu.add(fragment.getString(R.string.cancel))
                // Tag 1 marks this listener as built by the in-progress menu.
                popup.setOnMenuItemClickListener(DownloadMenuClickListener(fragment, item, 1))
                popup.show()
                Unit
            }
            // Arguments are the page URL (arg1) and its HTML (arg2). The result is the fetcher's
            // post with at least one media model, or null.
            2 -> {
                val fetcher = target as SavedPostFetcher
                val finalUrl = arg1 as String
                val html = arg2 as String
                // Both fields are cleared first so data from an earlier call can't survive. The
                // return at the end relies on result being null whenever nothing was found.
                fetcher.result = null
                fetcher.postId = ""
                try {
                    // Use Jsoup to parse the HTML
                    val doc = Jsoup.parse(html, "")
                    // Every script element is kept on the fetcher, so the fetcher's own parsers
                    // and the three fallbacks below all scan the same list.
                    val scripts = doc.select("script")
                    fetcher.htmlDocs = scripts.toList()

                    val uri = Uri.parse(finalUrl)
                    val segments = uri.pathSegments
                    // A URL with an empty path skips all parsing, so result stays null and the
                    // branch returns null.
                    if (segments.isNotEmpty()) {
                        val segment = segments[0].lowercase()
                        // extractPostId gets the URI before either parser runs. postId is read
                        // again by the reordering step below.
                        fetcher.extractPostId(uri)

                        // The segment was lowercased, so "Stories" also takes this path. Any other
                        // first segment goes to the post parser.
                        if (segment == "stories") {
                            fetcher.parseStories()
                        } else {
                            fetcher.parsePostFromHtml()
                        }

                        // Fallback 1: scripts mentioning the post link
                        if (fetcher.result == null) {
                            // The loop keeps going after result is set. Later matching scripts
                            // still reach addVideoMedia, but addPhotoMedia is then skipped.
                            for (scriptDoc in fetcher.htmlDocs) {
                                val content = scriptDoc.html()
                                val cleanStr = content.replace("\\/", "/")
                                val cleanLink = Uri.parse(fetcher.link).buildUpon().clearQuery().fragment(null).build().toString()
                                if (cleanStr.contains(cleanLink)) {
                                    try {
                                        // JSONObject throws unless the whole unescaped script text
                                        // is one JSON object. Such scripts are silently skipped by
                                        // the empty catch.
                                        val json = JSONObject(cleanStr)
                                        fetcher.addVideoMedia(json)
                                        // As in parsePostFromHtml, a video post keeps its videos alone.
                                        if (fetcher.result == null) fetcher.addPhotoMedia(json)
                                    } catch (_: Exception) {}
                                }
                            }
                        }

                        // Fallback 2: scripts mentioning the title parts
                        if (fetcher.result == null) {
                            // Example: the title "Holiday pics... - Alice" splits into "Holiday
                            // pics" and "Alice" after trimming and dropping a trailing "...". A
                            // title with no hyphen skips this fallback, and parts after the second
                            // are ignored.
                            val title = doc.title()
                            val parts = title.split("-")
                            var start: String? = null
                            var end: String? = null
                            if (parts.size >= 2) {
                                // The regex removes three literal dots only at the very end. Dots
                                // in the middle of a part are kept.
                                start = parts[0].trim().replace("\\.\\.\\.$".toRegex(), "")
                                end = parts[1].trim().replace("\\.\\.\\.$".toRegex(), "")
                            }
                            if (start != null && end != null) {
                                for (scriptDoc in fetcher.htmlDocs) {
                                    val content = scriptDoc.html()
                                    // One matching part is enough. An empty part, as from a title
                                    // that starts with "-", is contained in every script.
                                    if (content.contains(start) || content.contains(end)) {
                                        try {
                                            // Unlike fallback 1, the raw script text is parsed
                                            // here, without undoing escaped slashes.
                                            val json = JSONObject(content)
                                            fetcher.addVideoMedia(json)
                                            if (fetcher.result == null) fetcher.addPhotoMedia(json)
                                        } catch (_: Exception) {}
                                    }
                                }
                            }
                        }

                        // Fallback 3: Iterate all scripts
                        if (fetcher.result == null) {
                            // Last resort: every script is tried as a JSON object, whatever its
                            // content.
                            for (scriptDoc in fetcher.htmlDocs) {
                                try {
                                    val content = scriptDoc.html()
                                    val json = JSONObject(content)
                                    fetcher.addVideoMedia(json)
                                    if (fetcher.result == null) fetcher.addPhotoMedia(json)
                                } catch (_: Exception) {}
                            }
                        }
                    }

                    // Move matching post ID to first
                    val post = fetcher.result
                    // Example: media ids [a, b, c] with postId "c" become [c, a, b]. When the
                    // match is already first (index 0) or absent (-1), the order is left
                    // unchanged. This needs mediaModels to be a mutable list.
                    if (post != null && fetcher.postId.isNotEmpty()) {
                        var matchIdx = -1
                        for (idx in post.mediaModels.indices) {
                            if (post.mediaModels[idx].id == fetcher.postId) {
                                matchIdx = idx
                                break
                            }
                        }
                        if (matchIdx > 0) {
                            val item = post.mediaModels.removeAt(matchIdx)
                            post.mediaModels.add(0, item)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including one thrown by the fetcher's own methods, is stored
                    // rather than rethrown. A result filled in before the failure is still
                    // returned below.
                    fetcher.lastException = e
                }

                // Returns null both when no result was built and when the result has no media
                // models.
                fetcher.result?.takeIf { it.mediaModels.isNotEmpty() }
            }
            3 -> {
                // Fold step over an emitting coroutine's context. For each element, it checks that
                // the element matches the one under the same key in the collector's
                // collectContext.
                val collector = target as SafeCollector<*>
                // count is the running fold value. Each matching element adds one to it.
                val count = arg1 as Int
                val element = arg2 as CoroutineContext.Element
                val key = element.key
                // The value under the same key in the collector's own context, or null when
                // collectContext lacks that key.
                val elementInContext = collector.collectContext[key]

                // Identity against the Job companion key singles out the job element, which is
                // checked by ancestry instead of by equality.
                if (key === Job) {
                    val e = elementInContext as Job?
                    var firstChild: Job? = element as Job
                    // Walk up through scope coroutines to the job that actually emits
                    while (firstChild != null && firstChild !== e && firstChild is ScopeCoroutine<*>) {
                        // The walk climbs through parent handles. It stops at null, at the
                        // collector's job, or at the first job that is not a ScopeCoroutine.
                        firstChild = @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class) firstChild.parentHandle?.parent
                    }
                    // Any other stopping point throws. This covers a different job, a walk that
                    // ends at null while the collector has a job, and a job left over while the
                    // collector has none.
                    if (firstChild !== e) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\t" +
                            "Child of $firstChild, expected child of $e.\n\t\t" +
                            "FlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\t" +
                            "To mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A job counts only when the collector's context has one. If both sides lack a
                    // job, count stays unchanged.
                    if (e != null) count + 1 else count
                } else {
                    // Non-job elements must be the identical instance, not merely equal.
                    if (element !== elementInContext) {
                        // A mismatch resets the fold to Int.MIN_VALUE. Later +1 steps keep it far
                        // negative, so the final count can't equal any real context size.
                        Int.MIN_VALUE
                    } else {
                        count + 1
                    }
                }
            }
            4 -> {
                // Arguments are the page URL and its HTML. The result is the first non-null model
                // from six sources tried in a fixed order.
                val parser = target as MediaParser
                val docUrl = arg1 as String
                val htmlContent = arg2 as String
                // pageSource must be assigned first, because parseDocument takes no arguments.
                parser.pageSource = htmlContent
                parser.parseDocument()

                var media: PostModel?

                // 1. Web info 1
                val webInfo1 = parser.findValueByKey("if_not_gated_logged_out") as? JSONObject
                // as? JSONObject yields null when the key is missing or holds a non-object value.
                media = MediaParser.parseCarousel(webInfo1)

                // 2. Web info 2
                val webInfo2 = parser.findValueByKey("xdt_api__v1__media__shortcode__web_info") as? JSONObject
                val items = webInfo2?.optJSONArray("items")
                val item = items?.optJSONObject(0)
                val media2 = MediaParser.parseCarousel(item)
                // The earliest source wins, but every later source is still looked up and parsed
                // even after a hit.
                media = media ?: media2

                // 3. Clips
                val clips = parser.findValueByKey("xdt_api__v1__clips__clips_on_logged_out_connection_v2") as? JSONObject
                val edges = clips?.optJSONArray("edges")
                // Only the first element of each array is read, here edges[0].node.media. Further
                // edges are ignored.
                val edge = edges?.optJSONObject(0)
                val node = edge?.optJSONObject("node")
                val clipMedia = node?.optJSONObject("media")
                val media3 = MediaParser.parseCarousel(clipMedia)
                media = media ?: media3

                // 4. Reels media
                val reels = parser.findValueByKey("xdt_api__v1__feed__reels_media") as? JSONObject
                val reelsMedia = reels?.optJSONArray("reels_media")
                val firstReel = reelsMedia?.optJSONObject(0)
                // Reel sources go through parseItems, while the other sources use parseCarousel.
                val media4 = MediaParser.parseItems(firstReel)
                media = media ?: media4

                // 5. Reels connection
                val reelsConn = parser.findValueByKey("xdt_api__v1__feed__reels_media__connection") as? JSONObject
                val reelsEdges = reelsConn?.optJSONArray("edges")
                val reelsEdge = reelsEdges?.optJSONObject(0)
                val reelsNode = reelsEdge?.optJSONObject("node")
                val media5 = MediaParser.parseItems(reelsNode)
                media = media ?: media5

                // 6. Image versions fallback
                val imageVersionsScript = parser.scripts.find { it.html().contains("image_versions2") }
                val mediaObject = imageVersionsScript?.html()?.let { content ->
                    val json = try {
                        // nextValue can yield an object, an array or a primitive. A parse error
                        // makes mediaObject null for this source.
                        JSONTokener(content).nextValue()
                    } catch (_: Exception) { null }

                    // findMediaObject searches the parsed value, whatever its kind, for the media
                    // object to hand to parseCarousel.
                    json?.let { HtmlJsonApi.findMediaObject(it) }
                }
                val media6 = MediaParser.parseCarousel(mediaObject)
                media = media ?: media6

                // Unlike the other extraction branches, this result is not checked for empty
                // media.
                media
            }
            5 -> {
                // Arguments are the pin URL and the page HTML. The result holds the pin's media or
                // is null.
                val pageState = target as PinterestPageState
                val pinUrl = arg1 as String
                val htmlContent = arg2 as String
                // The HTML is stored before parseDocument, which reads it from the page state.
                pageState.pageSource = htmlContent

                // Parse document
                pageState.parseDocument()

                // A URL that OkHttp can't parse makes the whole invoke return null.
                val uri = pinUrl.toHttpUrlOrNull() ?: return null

                val host = uri.host
                // Pages on any host that isPinterestHost rejects are not parsed further.
                if (!MultiTypeHandler.isPinterestHost(host)) {
                    return null
                }

                val segments = uri.pathSegments
                // The segment must match in full: digits, optionally preceded by a slug ending in
                // "--". Example: "/pin/nice-cake--12345/" gives the candidate "nice-cake--12345"
                // and the id "12345", while "/pin/987/" gives "987" because substringAfter returns
                // the whole string when there is no "--".
                val candidate = segments.firstOrNull { it.matches("(?:.*--)?[0-9]+".toRegex()) } ?: return null

                // Strip an optional slug before "--"
                val pinId = candidate.substringAfter("--")

                // This Referer header is handed to the extractor for each media item it builds.
                val referer = mapOf("Referer" to "https://www.pinterest.com/")

                // 1. Relay completed requests
                val candidates = ArrayList<PinStory>()
                // A missing document gives no relay scripts, so control falls through to the
                // second source.
                val selections: List<Element> = pageState.document?.select("script[data-relay-completed-request]") ?: emptyList()
                for (selection in selections) {
                    val data = selection.data()
                    // The JSON payload is taken to start at the "{" after the first ", {". The
                    // substring at start + 2 begins at that brace.
                    val start = data.indexOf(", {")
                    val json = if (start < 0) {
                        null
                    } else {
                        // nextValue reads one JSON value and ignores any trailing text. A parse
                        // error becomes null through runCatching.
                        val value = runCatching { JSONTokener(data.substring(start + 2)).nextValue() }.getOrNull()
                        // Only the object matching the pin id is used. Scripts without it are
                        // skipped.
                        PinMediaExtractor.findObjectById(value, pinId)
                    }
                    if (json == null) continue
                    val videos = PinMediaExtractor.extractMedia(json, referer)
                    if (videos.isNotEmpty()) {
                        val storyPinData = json.optJSONObject("storyPinData")
                        // A pin counts as a story pin when storyPinData has a non-empty pages
                        // array.
                        val isStoryPin = (storyPinData?.optJSONArray("pages")?.length() ?: 0) > 0
                        candidates.add(PinStory(videos, isStoryPin))
                    }
                }
                // Prefer story pins, then the candidate with the most media
                val nonEmpty = candidates.filter { it.media.isNotEmpty() }
                val storyPins = nonEmpty.filter { it.isStoryPin }
                // Example: a story candidate with 1 item beats a plain candidate with 3 items.
                // Among equals, maxByOrNull keeps the first candidate with the largest media
                // count.
                val best = storyPins.ifEmpty { nonEmpty }.maxByOrNull { it.media.size }
                if (best != null) {
                    // Items are deduplicated by video URL, or by image URL when there is none.
                    // Items lacking both share the null key, so only the first of them is kept.
                    val uniqueVideos = best.media.distinctBy { it.videoUrl ?: it.imageUrl }
                    PostModel(ArrayList(uniqueVideos))
                } else {
                    // 2. Fallback to PWS initial props
                    val pwsData = pageState.selectScriptJson("__PWS_INITIAL_PROPS__")
                    // The pin is looked up under initialReduxState.pins by its id. A missing level
                    // anywhere gives null.
                    val pin = pwsData?.optJSONObject("initialReduxState")?.optJSONObject("pins")?.optJSONObject(pinId)
                    if (pin != null) {
                        val videos = PinMediaExtractor.extractMedia(pin, referer)
                        // An empty extraction yields null rather than an empty model.
                        videos.takeIf { it.isNotEmpty() }?.let { PostModel(ArrayList(it)) }
                    } else {
                        null
                    }
                }
            }
            6 -> {
                // Arguments are the post URL and its HTML. The result is a tweet model with at
                // least one media item, or null.
                val parser = target as XPostParser
                val apiUrl = arg1 as String
                val htmlContent = arg2 as String
                val records = ArrayList<HydrationRecord>()
                // Matches a slot assignment such as "$R[12] =" and captures the slot number.
                val slotAssignment = Regex("\\\$R\\[(\\d+)]\\s*=")
                run {
                    var i = 0
                    while (true) {
                        val marker = "tweet_result_by_rest_id:"
                        // Each pass finds the next marker, then the next slot assignment after it,
                        // then the "{" after that. The object from that brace to its closing brace
                        // is recorded with the slot number.
                        val keyIdx = htmlContent.indexOf(marker, i)
                        if (keyIdx == -1) break
                        i = keyIdx + marker.length
                        // i has already moved past the marker, so continue still makes progress.
                        // It can't loop forever on the same marker.
                        val slotMatch = slotAssignment.find(htmlContent, i) ?: continue
                        val brace = htmlContent.indexOf('{', slotMatch.range.last + 1)
                        if (brace == -1) {
                            // Every failure path moves i forward past the point that failed, so
                            // the scan always ends.
                            i = slotMatch.range.last + 1
                            continue
                        }
                        val end = XPostParser.findClosingBrace(brace, htmlContent)
                        if (end == -1) {
                            i = brace + 1
                            continue
                        }
                        val slot = slotMatch.groupValues[1]
                        // Scanning resumes after the recorded object, so markers nested inside it
                        // are not scanned again.
                        i = end + 1
                        val json = htmlContent.substring(brace, i)
                        records.add(HydrationRecord(slot, json))
                    }
                }
                // The record with the most "media_url_https:" occurrences wins, and ties go to the
                // earliest. A record with zero occurrences is still chosen when it is the only
                // one; the structured fallback is then skipped and the empty result returns null
                // at the end.
                val mediaHit = records.maxByOrNull { Regex("media_url_https:").findAll(it.text).count() }

                var detail: JSONObject? = mediaHit?.let { hit ->
                    val recordText = hit.text
                    val mediaEntries = JSONArray()

                    var entities: String? = null
                    // The slot search starts 16 characters later, which is the length of
                    // "media_entities2:".
                    val entitiesAt = recordText.indexOf("media_entities2:")
                    if (entitiesAt != -1) {
                        val ref = Regex("\\\$R\\[\\d+]\\s*=").find(recordText, 16 + entitiesAt)
                        if (ref != null) {
                            val open = recordText.indexOf('[', ref.range.last + 1)
                            if (open != -1) {
                                // Find the bracket closing this array, skipping quoted strings
                                var close = -1
                                var inString = false
                                var escaped = false
                                var depth = 0
                                var pos = open
                                while (pos < recordText.length) {
                                    val ch = recordText[pos]
                                    if (inString) {
                                        if (escaped) {
                                            escaped = false
                                        } else if (ch == '\\') {
                                            escaped = true
                                        } else if (ch == '"') {
                                            inString = false
                                        }
                                    } else if (ch == '"') {
                                        inString = true
                                    } else if (ch == '[') {
                                        depth++
                                    } else if (ch == ']' && --depth == 0) {
                                        close = pos
                                        break
                                    }
                                    pos++
                                }
                                // An unclosed array leaves entities null, so the blocks are
                                // collected from the whole record text.
                                if (close != -1) {
                                    entities = recordText.substring(open, close + 1)
                                }
                            }
                        }
                    }

                    // Only innermost blocks holding both keys are taken, and blocks whose media
                    // type is UNKNOWN are dropped.
                    val mediaBlocks = parser.collectBlocks(entities ?: recordText, "type:", "media_url_https:")
                        .filter { XPostParser.extractMediaType(it.text) != MediaType.UNKNOWN }
                    val uniqueBlocks = ArrayList<HydrationRecord>()
                    val seenIds = HashSet<String>()

                    for (rec in mediaBlocks) {
                        // Blocks are deduplicated by id_str, or by their full text when id_str is
                        // missing. The first occurrence is kept.
                        val identity = XPostParser.extractStringField(rec.text, "id_str") ?: rec.text
                        if (seenIds.add(identity)) {
                            uniqueBlocks.add(rec)
                        }
                    }

                    for (idx in uniqueBlocks.indices) {
                        val rec = uniqueBlocks[idx]
                        val type = XPostParser.extractMediaType(rec.text) ?: MediaType.UNKNOWN
                        // Entries without media_url_https are skipped, but idx still counts
                        // positions in uniqueBlocks, so the "index" values in mediaEntries can have gaps.
                        val thumb = XPostParser.extractStringField(rec.text, "media_url_https") ?: continue
                        val obj = JSONObject()
                        obj.put("index", idx)
                        obj.put("id", XPostParser.extractStringField(rec.text, "id_str"))
                        obj.put("type", type.typeName())
                        obj.put("thumbnail", thumb)
                        // Video variants come from nested blocks that hold content_type and url. A
                        // variant missing either is dropped.
                        if (type.isVideo()) {
                            val variants = parser.collectBlocks(rec.text, "content_type:", "url:")
                                .mapNotNull { v ->
                                    val contentType = XPostParser.extractStringField(v.text, "content_type") ?: return@mapNotNull null
                                    val url = XPostParser.extractStringField(v.text, "url") ?: return@mapNotNull null
                                    val variant = JSONObject()
                                    variant.put("bitrate", XPostParser.extractLong(v, "bitrate"))
                                    variant.put("content_type", contentType)
                                    variant.put("url", url)
                                    variant
                                }
                            val variantArray = JSONArray()
                            variants.forEach { variantArray.put(it) }
                            obj.put("variants", variantArray)
                            // The chosen variant is the mp4 with the highest bitrate, with a
                            // missing bitrate counting as 0. With no mp4 variant, no "url" key is
                            // set, and the conversion below then uses the thumbnail as poster and
                            // gives no video URL.
                            val best = variants.filter { it.optString("content_type") == "video/mp4" }.maxByOrNull { it.optLong("bitrate", 0L) }
                            if (best != null) {
                                obj.put("url", best.optString("url"))
                            }
                        } else {
                            obj.put("url", thumb)
                            // Images use the thumbnail as url, plus an original-size URL derived
                            // from it.
                            obj.put("original_url", XPostParser.toOriginalMediaUrl(thumb))
                        }
                        mediaEntries.put(obj)
                    }

                    val tweet = JSONObject()
                    // Id and text are read from the record text as a whole, not from the entities
                    // slice.
                    tweet.put("id", XPostParser.extractStringField(recordText, "rest_id"))
                    tweet.put("text", XPostParser.extractStringField(recordText, "full_text"))
                    tweet.put("media", mediaEntries)
                    tweet
                }

                // Structured fallback: records are gathered by type name, and each map is keyed by
                // record id. associateBy keeps the last record when ids repeat.
                if (detail == null) {
                    val tweets = XPostParser.findRecords(htmlContent, "Tweet")
                    val countsById = XPostParser.findRecords(htmlContent, "ApiCounts").associateBy { it.id }
                    val tweetCores = XPostParser.findRecords(htmlContent, "TweetCore").associateBy { it.id }
                    val userResultsById = XPostParser.findRecords(htmlContent, "UserResults").associateBy { it.id }
                    val usersById = XPostParser.findRecords(htmlContent, "User").associateBy { it.id }
                    val userCores = XPostParser.findRecords(htmlContent, "UserCore").associateBy { it.id }
                    val avatars = XPostParser.findRecords(htmlContent, "UserAvatar").associateBy { it.id }
                    val tweetDataById = XPostParser.findRecords(htmlContent, "TBirdData").associateBy { it.id }
                    val noteDataById = XPostParser.findRecords(htmlContent, "NoteTweetData").associateBy { it.id }
                    val noteResultsById = XPostParser.findRecords(htmlContent, "NoteTweetResults").associateBy { it.id }
                    val notesById = XPostParser.findRecords(htmlContent, "NoteTweet").associateBy { it.id }
                    val viewCounts = XPostParser.findRecords(htmlContent, "ViewCountInfo").associateBy { it.id }
                    val mediaEntities = XPostParser.findRecords(htmlContent, "ApiMediaEntity")
                    val originalInfos = XPostParser.findRecords(htmlContent, "ApiMediaEntityOriginalInfo")
                    val videoInfos = XPostParser.findRecords(htmlContent, "ApiMediaEntityVideoInfo")
                    val videoVariants = XPostParser.findRecords(htmlContent, "ApiMediaEntityVideoVariant")
                    val mediaById = mediaEntities.associateBy { it.id }

                    // Only the first Tweet record is described.
                    val tweetRecord = tweets.firstOrNull()

                    detail = if (tweetRecord != null) {
                        // Each field is a reference key resolved through the matching map. A
                        // missing link leaves everything after it null. Chains: core to TweetCore
                        // to user_results to User, then core and avatar; note_tweet to
                        // note_tweet_results to NoteTweet.
                        val countsKey = XPostParser.extractRefValue(tweetRecord, "counts")
                        val counts = if (countsKey != null) countsById[countsKey] else null

                        val detailsKey = XPostParser.extractRefValue(tweetRecord, "details")
                        val tweetData = if (detailsKey != null) tweetDataById[detailsKey] else null

                        val viewsKey = XPostParser.extractRefValue(tweetRecord, "views")
                        val views = if (viewsKey != null) viewCounts[viewsKey] else null

                        val tweetCoreKey = XPostParser.extractRefValue(tweetRecord, "core")
                        val tweetCore = if (tweetCoreKey != null) tweetCores[tweetCoreKey] else null

                        val userResultsKey = if (tweetCore != null) XPostParser.extractRefValue(tweetCore, "user_results") else null
                        val userResults = if (userResultsKey != null) userResultsById[userResultsKey] else null
                        val userKey = if (userResults != null) XPostParser.extractRefValue(userResults, "result") else null

                        val user = if (userKey != null) usersById[userKey] else null
                        val userCoreKey = if (user != null) XPostParser.extractRefValue(user, "core") else null
                        val userCore = if (userCoreKey != null) userCores[userCoreKey] else null
                        val avatarKey = if (user != null) XPostParser.extractRefValue(user, "avatar") else null
                        val avatar = if (avatarKey != null) avatars[avatarKey] else null

                        val noteTweetKey = XPostParser.extractRefValue(tweetRecord, "note_tweet")
                        val noteData = if (noteTweetKey != null) noteDataById[noteTweetKey] else null

                        val noteResultsKey = if (noteData != null) XPostParser.extractRefValue(noteData, "note_tweet_results") else null
                        val noteResults = if (noteResultsKey != null) noteResultsById[noteResultsKey] else null

                        val noteKey = if (noteResults != null) XPostParser.extractRefValue(noteResults, "result") else null
                        val note = if (noteKey != null) notesById[noteKey] else null

                        // Pattern.quote keeps "$R" literal, because "$" would otherwise anchor the
                        // regex.
                        val entitiesKey = Pattern.quote("media_entities2")
                        val refMarker = Pattern.quote("\$R")
                        // Matches media_entities2:$R[n]={__refs:$R[m]=[...]}. It captures the list
                        // body lazily, up to the first "]}".
                        val refsMatch = Regex("$entitiesKey:$refMarker\\[\\d+\\]=\\{__refs:$refMarker\\[\\d+\\]=\\[(.*?)]\\}").find(tweetRecord.text, 0)

                        val mediaRefs: List<Any?> = if (refsMatch == null) {
                            emptyList()
                        } else {
                            // Each double-quoted string in the list body is matched, allowing
                            // backslash escapes, and mapped through MultiFunction(8).
                            Regex("\"((?:\\\\.|[^\"\\\\])*)\"").findAll(refsMatch.groupValues[1]).map(MultiFunction(8)).toList()
                        }
                        // Example: refs ["m1", "m9"] with only m1 known give [m1]. When no ref
                        // resolves, every media entity on the page is used.
                        val linkedItems = mediaRefs.mapNotNull { mediaById[it as String] }
                        val mediaItems = linkedItems.ifEmpty { mediaEntities }

                        val tweetJson = JSONObject()
                        tweetJson.put("id", XPostParser.extractStringField(tweetRecord.text, "rest_id"))
                        // Long-form note text is preferred over full_text.
                        val text = note?.let { XPostParser.extractStringField(it.text, "text") }
                            ?: tweetData?.let { XPostParser.extractStringField(it.text, "full_text") }
                        // Android's JSONObject.put with a null value removes the key. Unresolved
                        // fields are therefore absent, not stored as null.
                        tweetJson.put("text", text)
                        tweetJson.put("created_at_ms", tweetData?.let { XPostParser.extractLong(it, "created_at_ms") })
                        tweetJson.put("views", views?.let { XPostParser.extractStringField(it.text, "count") })
                        tweetJson.put("reply_count", counts?.let { XPostParser.extractLong(it, "reply_count") })
                        tweetJson.put("bookmark_count", counts?.let { XPostParser.extractLong(it, "bookmark_count") })
                        tweetJson.put("favorite_count", counts?.let { XPostParser.extractLong(it, "favorite_count") })
                        tweetJson.put("retweet_count", counts?.let { XPostParser.extractLong(it, "retweet_count") })
                        tweetJson.put("user", JSONObject()
                            .put("id", user?.let { XPostParser.extractStringField(it.text, "rest_id") })
                            .put("name", userCore?.let { XPostParser.extractStringField(it.text, "name") })
                            .put("screen_name", userCore?.let { XPostParser.extractStringField(it.text, "screen_name") })
                            .put("avatar", avatar?.let { XPostParser.extractStringField(it.text, "image_url") }))
                        val mediaArray = JSONArray()
                        for (idx in mediaItems.indices) {
                            val entity = mediaItems[idx]
                            val entityJson = JSONObject()
                            entityJson.put("index", idx)
                            val body = entity.text
                            val key = entity.id
                            entityJson.put("id", XPostParser.extractStringField(body, "id_str"))
                            entityJson.put("type", XPostParser.extractStringField(body, "type"))
                            entityJson.put("thumbnail", XPostParser.extractStringField(body, "media_url_https"))
                            // Extra info is found by id prefix. Example: entity key "m1" matches
                            // "m1:original_info" but not "m10:original_info".
                            val originalInfo = originalInfos.firstOrNull { it.id.startsWith("$key:original_info") }
                            if (originalInfo != null) {
                                entityJson.put("width", XPostParser.extractLong(originalInfo, "width"))
                                entityJson.put("height", XPostParser.extractLong(originalInfo, "height"))
                            }
                            val videoInfo = videoInfos.firstOrNull { it.id.startsWith("$key:video_info") }
                            if (videoInfo != null) {
                                entityJson.put("duration_millis", XPostParser.extractLong(videoInfo, "duration_millis"))
                            }
                            val variants = videoVariants.filter { it.id.startsWith("$key:video_info:variants") }
                                .map { v ->
                                    val obj = JSONObject()
                                    obj.put("bitrate", XPostParser.extractLong(v, "bitrate"))
                                    obj.put("content_type", XPostParser.extractStringField(v.text, "content_type"))
                                    obj.put("url", XPostParser.extractStringField(v.text, "url"))
                                    obj
                                }

                            // The presence of variants, not the type field, decides between the
                            // video and image layouts.
                            if (variants.isNotEmpty()) {
                                val variantArray = JSONArray()
                                variants.forEach { variantArray.put(it) }
                                entityJson.put("variants", variantArray)
                                val bestVariant = variants.filter { it.optString("content_type") == "video/mp4" }.maxByOrNull { it.optLong("bitrate", 0L) }
                                if (bestVariant != null) {
                                    entityJson.put("url", bestVariant.optString("url"))
                                }
                            } else {
                                val imgUrl = XPostParser.extractStringField(body, "media_url_https")
                                entityJson.put("url", imgUrl)
                                entityJson.put("original_url", if (imgUrl != null) XPostParser.toOriginalMediaUrl(imgUrl) else null)
                            }
                            mediaArray.put(entityJson)
                        }
                        tweetJson.put("media", mediaArray)
                        tweetJson
                    } else {
                        null
                    }
                }

                // JSON detail becomes the model. optString gives "" for missing keys, and takeIf
                // turns that into null.
                val tweetModel = detail?.let { tweetObj ->
                    val mediaArray = tweetObj.optJSONArray("media")
                    val mediaList = ArrayList<MediaModel>()
                    if (mediaArray != null) {
                        for (idx in 0 until mediaArray.length()) {
                            val obj = mediaArray.optJSONObject(idx)
                            if (obj != null) {
                                val typeName = obj.optString("type")
                                val type = MediaTypes.fromName(typeName)
                                val urlStr = obj.optString("url").takeIf { it.isNotEmpty() }
                                val thumbStr = obj.optString("thumbnail").takeIf { it.isNotEmpty() }
                                val originalStr = obj.optString("original_url").takeIf { it.isNotEmpty() }
                                // Poster preference is original_url, then thumbnail, then url.
                                // Entries with none of these are skipped. Example: {thumbnail: T,
                                // url: T, original_url: O} gives poster O.
                                val posterUrl = originalStr ?: thumbStr ?: urlStr ?: continue
                                // Only types that MediaTypes reports as video keep the url as a
                                // video URL.
                                val videoUrl = urlStr.takeIf { type.isVideo() }
                                mediaList.add(MediaModel(type, posterUrl, videoUrl))
                            }
                        }
                    }
                    val tweetStr = tweetObj.optString("text").takeIf { it.isNotEmpty() }
                    TweetModel(tweetStr, mediaList)
                }

                // Debug line with the HTML length, the number of media models, and how many of
                // them carry a video URL.
                Log.d("TweetApi", "HTML=${htmlContent.length}, scripts=${htmlContent.length}, media=${tweetModel?.mediaModels?.size ?: 0}, videos=${tweetModel?.mediaModels?.count { it.videoUrl != null } ?: 0}")
                // A model without media is reported as null, the same as no model.
                tweetModel?.takeIf { it.mediaModels.isNotEmpty() }
            }
            7 -> {
                // Finds the next occurrence of any of the target chars from the offset,
                // case-sensitively.
                val charArray = target as CharArray
                val charSeq = arg1 as CharSequence
                val offset = arg2 as Int
                val index = charSeq.indexOfAny(charArray, offset, false)
                // A single char always matches with length 1, so the pair is (index, 1). No match
                // gives null.
                if (index >= 0) Pair(index, 1) else null
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val delimiters = target as List<String>
                val inputSeq = arg1 as CharSequence
                val startIdx = arg2 as Int

                // First delimiter found at or after the start index, with its position
                var matchResult: Pair<Int, String>? = null
                if (delimiters.size == 1) {
                    val single = delimiters.single()
                    // One delimiter takes the direct indexOf search.
                    val idx = inputSeq.indexOf(single, startIdx)
                    if (idx >= 0) matchResult = Pair(idx, single)
                } else {
                    // A negative start is clamped to 0. The range includes the length itself, so
                    // an empty delimiter can still match at the end.
                    val range = startIdx.coerceAtLeast(0)..inputSeq.length
                    for (i in range) {
                        // At each position the first delimiter in list order wins. Example: in
                        // "xab", ["ab", "a"] gives (1, 2) while ["a", "ab"] gives (1, 1).
                        val finding = delimiters.firstOrNull { delim ->
                            if (inputSeq is String) {
                                delim.regionMatches(0, inputSeq, i, delim.length, false)
                            } else {
                                delim.regionMatches(0, inputSeq, i, delim.length, false)
                            }
                        }
                        if (finding != null) {
                            matchResult = Pair(i, finding)
                            break
                        }
                    }
                }

                // No delimiter anywhere gives null.
                if (matchResult != null) {
                    Pair(matchResult.first, matchResult.second.length)
                } else null
            }
        }
    }
}

// Cuts the smallest "$R[n]={...}" objects of the page data that hold every one of keys; an object
// that holds a smaller such object is left out, so each media entity or variant is found alone.
private fun XPostParser.collectBlocks(src: String, vararg keys: String): List<HydrationRecord> {
    // match.range.last is the index of the opening "{", because the pattern ends with the brace,
    // and optional spaces are allowed around "=".
    val found = Regex("\\\$R\\[(\\d+)]\\s*=\\s*\\{").findAll(src).mapNotNull { match ->
        val end = XPostParser.findClosingBrace(match.range.last, src)
        // Objects whose closing brace can't be found are dropped.
        if (end == -1) return@mapNotNull null
        val text = src.substring(match.range.last, end + 1)
        // With no keys given, all() is true and every complete object is kept.
        if (keys.all { text.contains(it) }) HydrationRecord(match.groupValues[1], text) else null
    }.toList()
    // Example: an entity block holding both keys that encloses a smaller block also holding them
    // is removed, and only the smaller one stays. The check compares every pair, so its cost grows
    // with the square of the number of blocks found.
    return found.filter { outer -> found.none { it !== outer && it.text.length < outer.text.length && outer.text.contains(it.text) } }
}
