/*
 * Receives the result of a WebView evaluateJavascript call and acts on it only while the WebView,
 * URL and load generation captured at creation still match its owner. For kind 0, the page HTML
 * either rebuilds the stories tray or, when a load is pending, goes through a chain of
 * script-scanning strategies in StoryMediaParser, and the outcome is posted as a
 * PostResultRunnable on the UI thread. The status kinds parse a JSON object with ready,
 * isDataResponse and url fields. They then run the supplied action, hand a blocked page to the
 * fragment, or start a login at a checkpoint.
 */
package app.scroll

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import app.download.model.MediaModel
import app.download.model.PostModel
import app.stories.StoryMediaParser
import app.util.CoreUtils
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.library.SocialRecoveryObserver
import app.selbevex.fb.utils.ReviewAndAdGate
import app.selbevex.fb.utils.PostResultRunnable
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.PlatformLoginChecker
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import app.selbevex.fb.R
import com.google.android.material.snackbar.Snackbar
import org.json.JSONArray
import org.json.JSONObject

/**
 * One callback serves three script results, chosen by kind: 0 is page HTML for an FbFragment, 1 is
 * a status object for an FbFragment, and any other value is a status object for a
 * SocialRecoveryObserver.
 */
class PageInspectionCallback : ValueCallback<String?> {
    /**
     * Its type must agree with kind, since onReceiveValue casts it without checking.
     */
    val target: Any
    val webView: WebView
    /**
     * Snapshot of the owner's loadGeneration; a differing value at callback time drops the result.
     */
    val generation: Int
    /**
     * A URL string for kind 0, and a no-argument action for the other kinds.
     */
    val extra: Any?
    val kind: Int

    /**
     * Fixes kind at 0; extra is the page URL the result will be checked against.
     */
    constructor(target: FbFragment, webView: WebView, extra: String, generation: Int) {
        this.target = target
        this.webView = webView
        this.extra = extra
        this.generation = generation
        this.kind = 0
    }

    /**
     * Used for the status kinds; extra is the action to run once the status checks pass.
     */
    constructor(target: Any, webView: WebView, generation: Int, extra: () -> Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.webView = webView
        this.generation = generation
        this.extra = extra
    }

    /**
     * evaluateJavascript delivers its result on the UI thread, so the fragment and view state
     * below is read and changed there.
     */
    override fun onReceiveValue(text: String?) {
        when (kind) {
            0 -> {
                val fragment = target as FbFragment
                val url = extra as String
                // Drop stale results. The view must be the same instance, its URL must still equal
                // the one captured at creation, and the generation token must match, so a reload
                // or navigation after the script ran discards this value.
                if (!(fragment.webView === webView &&
                    webView.url != null &&
                    webView.url == url &&
                    generation == fragment.loadGeneration &&
                    fragment.isAdded)) return

                // If the result is not a quoted JSON string, return before any fragment flag
                // changes.
                val html = FacebookLoginChecker.unquoteJsonString(text) ?: return
                fragment.pageLoaded = true
                fragment.pageFinished = false

                // With no load pending, only the stories tray is rebuilt and the media lookup
                // below never runs.
                if (!fragment.loadPending) {
                    fragment.swipeRefreshLayout.isRefreshing = false
                    val doc = Jsoup.parse(html, "")
                    val scripts: List<Element> = doc.select("script")
                    for (script in scripts) if (script.html().contains("unified_stories_buckets")) break

                    val items = arrayListOf<Any?>()
                    val dataArray = JSONArray()
                    // Each script whose text contains the bucket key is tried as one JSON object,
                    // and scripts that are not valid JSON are skipped silently.
                    for (script in scripts.filter { it.html().contains("unified_stories_buckets") }) {
                        try { dataArray.put(JSONObject(script.html())) } catch (_: Exception) {}
                    }

                    // parseStoriesTray receives an empty array when no script held a parseable
                    // bucket object.
                    val tray = CoreUtils.parseStoriesTray(dataArray)
                    items.clear()
                    items.addAll(tray?.stories ?: emptyList())
                    // A null tray leaves the fragment untouched apart from the refresh spinner,
                    // which was already stopped above.
                    if (tray != null) fragment.applyLoadResult(tray, false)
                    return
                }

                // Only the pending-load path gets here, and it closes the shared progress dialog
                // before the media search starts.
                try {
                    // dismiss is called only on a showing dialog, and a failure is printed and
                    // swallowed.
                    ReviewAndAdGate.progressDialog?.let { if (it.isShowing) it.dismiss() }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The dialog reference is cleared even if dismiss throws, so a stale dialog is
                    // never reused.
                    ReviewAndAdGate.progressDialog = null
                }

                // With no current URL, the method returns after dismissing the dialog and no load
                // task is posted.
                val currentUrl = fragment.webView?.url ?: return
                // toHttpUrl accepts only http and https URLs and throws for any other scheme.
                val parsedRequest = currentUrl.toHttpUrl()
                // The canonical string feeds the Uri parsing, the URL fallback and the posted
                // result.
                val canonicalUrl = parsedRequest.toString()
                // One parser gathers media for every strategy, and each fallback below runs only
                // while its container is still null.
                val storyParser = StoryMediaParser()
                var scriptDocs: List<Element> = emptyList()
                val pageDoc = Jsoup.parse(html, "")

                val pageScripts: List<Element> = pageDoc.select("script")
                scriptDocs = pageScripts
                for (script in pageScripts) if (script.html().contains("unified_stories_buckets")) break

                // An empty target means no id could be taken from the URL.
                var targetId = ""
                val segments = parsedRequest.pathSegments
                if (segments.isNotEmpty()) {
                    // first comes from OkHttp's segments and head from Uri's. For a bare host,
                    // OkHttp gives one empty segment while Uri gives none, so no id is set.
                    val first = segments[0].lowercase()
                    val parsedCanonical = Uri.parse(canonicalUrl)
                    val parts = parsedCanonical.pathSegments
                    if (parts.isNotEmpty()) {
                        // Only the first segment is lowercased, so /Watch is treated like /watch
                        // while later segments keep their case.
                        val head = parts[0].lowercase()
                        // For example, /watch?v=123 gives "123", /stories/ABC/x gives "ABC",
                        // /groups/g/posts/456 gives "456", and /page/videos/789 gives "789".
                        if (head == "watch") {
                            // A missing v parameter gives an empty id rather than null.
                            targetId = parsedCanonical.getQueryParameter("v") ?: ""
                        } else if (head == "stories" || head == "reel") {
                            targetId = parts.getOrNull(1) ?: ""
                        } else if (head == "photo") {
                            targetId = parsedCanonical.getQueryParameter("fbid") ?: ""
                        } else if (head == "groups") {
                            targetId = parts.getOrNull(3) ?: ""
                        } else if (parts.size >= 3 && (parts[1] == "videos" || parts[1] == "posts")) {
                            targetId = parts.getOrNull(2) ?: ""
                        }
                    }

                    // Story pages read media straight from the story edges. Every other page first
                    // looks for the one script whose result data holds the target id.
                    if (first == "stories") {
                        for (script in scriptDocs) {
                            val scriptHtml = script.html()
                            if (scriptHtml.contains("{\"bucket\":{")) {
                                try {
                                    // The whole script text must parse as one JSON object; any
                                    // exception jumps to the break below with nothing added.
                                    val storyJson = StoryMediaParser.findObjectWithKey(JSONObject(scriptHtml), "unified_stories_with_notes")
                                    val storyInfo = storyJson?.opt("unified_stories_with_notes") as? JSONObject
                                    val edges = storyInfo?.optJSONArray("edges")
                                    edges?.let {
                                        for (i in 0 until it.length()) {
                                            // Only the first attachment of each edge is read, and
                                            // an edge without media is skipped.
                                            val attachment = it.optJSONObject(i)?.optJSONObject("node")
                                                ?.optJSONArray("attachments")?.optJSONObject(0)
                                                ?.optJSONObject("media") ?: continue
                                            val preview = attachment.optJSONObject("previewImage")?.optString("uri")
                                            val videoInfo = attachment.optJSONObject("videoDeliveryResponseFragment")
                                                ?.optJSONObject("videoDeliveryResponseResult")
                                            // An edge counts as a video when progressive_urls is
                                            // present; otherwise it is treated as a photo.
                                            val progressiveUrls = videoInfo?.optJSONArray("progressive_urls")
                                            if (progressiveUrls != null) {
                                                // The last progressive URL is taken.
                                                val directUrl = progressiveUrls.optJSONObject(progressiveUrls.length() - 1)
                                                    ?.optString("progressive_url")
                                                // A story is kept if it has either a preview or a
                                                // direct URL, so one of the two may still be null.
                                                if (!preview.isNullOrEmpty() || !directUrl.isNullOrEmpty()) storyParser.addMedia(MediaModel(id = attachment.optString("id").ifEmpty { null }, imageUrl = preview, videoUrl = directUrl))
                                            } else {
                                                // A photo without an image URI adds nothing.
                                                val imageUrl = attachment.optJSONObject("image")?.optString("uri")
                                                // An empty id becomes null, so such media can never
                                                // match the target id below.
                                                if (!imageUrl.isNullOrEmpty()) storyParser.addMedia(MediaModel(id = attachment.optString("id").ifEmpty { null }, imageUrl = imageUrl))
                                            }
                                        }
                                    }
                                    // Move the media matching the target id to the front
                                    val finalPost = storyParser.container as PostModel?
                                    finalPost?.let { post ->
                                        val items = post.mediaModels
                                        // With an empty target, or a match already at index 0, the
                                        // order is left as is.
                                        if (targetId.isNotEmpty()) {
                                            // For example, ids a, b, c with target c become c, a,
                                            // b, and the others keep their order.
                                            val index = items.indexOfFirst { it.id == targetId }
                                            if (index > 0) {
                                                // mediaModels is changed in place, so the parser's
                                                // post itself gets the new order.
                                                items.add(0, items.removeAt(index))
                                            }
                                        }
                                    }
                                } catch (_: Exception) {}
                                // Only the first script holding a bucket object is used, even if
                                // parsing it failed.
                                break
                            }
                        }
                    } else {
                        // With an empty target id, the quoted form is just two quote marks, and an
                        // entry without post_id reads as empty under optString. So the first
                        // script with any object entry under result.data is taken.
                        var matchedScript: Element? = null
                        for (script in scriptDocs) {
                            val scriptHtml = script.html()
                            // The target is matched with its quotes, so "12" does not match inside
                            // "123".
                            if (scriptHtml.contains("\"${targetId}\"") && scriptHtml.contains("\"result\"")) {
                                try {
                                    val resultRoot = StoryMediaParser.findObjectWithKey(JSONObject(scriptHtml), "result")
                                    // A result without a data object skips the script, as a parse
                                    // failure does.
                                    val dataObject = (resultRoot?.opt("result") as? JSONObject)?.optJSONObject("data") ?: continue
                                    var found = false
                                    for (key in dataObject.keys()) {
                                        val inner = dataObject.optJSONObject(key) ?: continue
                                        // Either field may carry the id, and only entries that are
                                        // JSON objects are checked.
                                        if (inner.optString("post_id") == targetId || inner.optString("id") == targetId) {
                                            found = true
                                            break
                                        }
                                    }
                                    // A script counts only if some entry under result.data has a
                                    // post_id or id equal to the target. Otherwise the scan moves
                                    // on to the next script.
                                    if (!found) continue
                                } catch (_: Exception) {
                                    continue
                                }
                                // Only the first qualifying script is kept.
                                matchedScript = script
                                break
                            }
                        }

                        if (matchedScript != null) {
                            try {
                                // The matched text is parsed again; a failure leaves container
                                // null, so the fallbacks below run.
                                val matchObj = JSONObject(matchedScript.html())
                                storyParser.parseVideoAttachments(matchObj)
                                // Photos are parsed only when the video pass produced no post.
                                if (storyParser.container == null) storyParser.parsePhotoAttachments(matchObj)
                            } catch (_: Exception) {}
                        }
                    }

                    // Fall back to scripts that mention the page URL without its query
                    if (storyParser.container == null) scriptDocs.forEach { script ->
                        val replaced = script.html().replace("\\/", "/")
                        // Query and fragment are dropped, so /watch?v=123 matches as /watch, and
                        // the slash unescaping above lets the URL match escaped JSON text. The
                        // null check sits outside the loop, so every matching script is parsed
                        // even after media appears.
                        val baseUrl = Uri.parse(canonicalUrl).buildUpon().clearQuery().fragment(null).build().toString()
                        if (replaced.contains(baseUrl)) {
                            try {
                                val matchDataObj = JSONObject(replaced)
                                storyParser.parseVideoAttachments(matchDataObj)
                                storyParser.parsePhotoAttachments(matchDataObj)
                            } catch (_: Exception) {}
                        }
                    }

                    // Fall back to scripts that mention either half of the page title
                    if (storyParser.container == null) {
                        pageDoc.let { doc ->
                            val parts = doc.title().split("-")
                            // A title without a "-" gives no pair, so this fallback is skipped.
                            // "Some text... - Page" gives "Some text" and "Page".
                            val pair = when {
                                // Only the first two pieces are used, so later dashes in a title
                                // are ignored.
                                parts.size < 2 -> null
                                else -> Pair(
                                    Regex("\\.\\.\\.$").replace(parts[0].trim(), ""),
                                    Regex("\\.\\.\\.$").replace(parts[1].trim(), "")
                                )
                            }
                            pair?.let { (firstPart, secondPart) ->
                                scriptDocs.forEach { script ->
                                    val scriptHtml = script.html()
                                    // This is a plain substring search, so an empty half, as from
                                    // a title starting with a dash, matches every script.
                                    if (scriptHtml.contains(firstPart) || scriptHtml.contains(secondPart)) {
                                        try {
                                            val objMatch = JSONObject(scriptHtml)
                                            storyParser.parseVideoAttachments(objMatch)
                                            storyParser.parsePhotoAttachments(objMatch)
                                        } catch (_: Exception) {}
                                    }
                                }
                            }
                        }
                    }

                    // As a last resort, every script that parses as JSON is fed to both parsers.
                    if (storyParser.container == null) {
                        // No text filter applies here, and every script is tried even after media
                        // has been found.
                        scriptDocs.forEach { script ->
                            try {
                                val scriptText = script.html()
                                JSONObject(scriptText).let {
                                    storyParser.parseVideoAttachments(it)
                                    storyParser.parsePhotoAttachments(it)
                                }
                            } catch (_: Exception) {}
                        }
                    }
                }

                // A found post clears the pending story URL and the account-action flag. With no
                // post, both stay set.
                val finalPost = storyParser.container as PostModel?
                if (finalPost != null) {
                    fragment.storyUrl = null
                    fragment.accountActionAttempted = false
                }

                // onLoaded hands the given URL to loadStoryUrl, and onFailed shows a long Snackbar
                // only while the fragment has a view.
                val onLoaded = { url: String -> fragment.loadStoryUrl(url) }
                // The trailing Unit gives the lambda a plain Unit result, as the safe-call let
                // alone would yield Unit?.
                val onFailed = {
                    fragment.view?.let { Snackbar.make(it, R.string.public_media_fetch_failed, Snackbar.LENGTH_LONG).show() }
                    Unit
                }
                // A fragment with no activity gets no load task, even though the parse already
                // ran.
                val activity = fragment.activity ?: return
                // The task is posted even when finalPost is null, along with both the success and
                // failure callbacks.
                activity.runOnUiThread(PostResultRunnable(fragment, activity, finalPost, canonicalUrl, onLoaded, onFailed, 0))
                return
            }

            // Unlike kind 0, the page URL is not compared with a captured one, so a navigation
            // that keeps the generation still lets the status through.
            1 -> {
                val fragment = target as FbFragment
                // The action's return value is ignored.
                val action = extra as () -> Any?
                if (!(fragment.webView === webView &&
                    webView.url != null &&
                    fragment.isAdded &&
                    generation == fragment.loadGeneration)) return

                // Null text becomes "null", which JSONObject rejects, so a missing or non-object
                // result simply returns.
                val status = try { JSONObject(text ?: "null") } catch (_: Exception) { null } ?: return
                // A missing url reads as an empty string and is still handed to isFacebookUrl.
                val contentUrl = status.optString("url")
                // The callback acts only when the page reports ready, is not a data response, and
                // is on a Facebook URL.
                if (status.optBoolean("ready") && !status.optBoolean("isDataResponse") && FacebookLoginChecker.isFacebookUrl(contentUrl)) {
                    // A blocked page is handed to the fragment with the reported URL instead of
                    // running the action.
                    if (FacebookLoginChecker.isBlockedPage(status)) fragment.onBlockedPage(webView, contentUrl) else action()
                }
                return
            }

            else -> {
                // Every kind other than 0 and 1 lands here, so the target must be a
                // SocialRecoveryObserver.
                val observer = target as SocialRecoveryObserver
                val action = extra as () -> Any?
                val activeView = observer.webView
                val platform = observer.platform
                val host = observer.host
                // The observer must hold the same view and generation, have no login in progress,
                // and its host must be ready with a URL.
                if (!(activeView === webView && observer.loadGeneration == generation && !observer.hasPendingLogin() && host.isResumed && webView.url != null)) return

                // runCatching absorbs the JSONException from null or non-object text, and
                // getOrNull then ends the call.
                val parsedResult = runCatching { JSONObject(text ?: "null") }
                val status = parsedResult.getOrNull() ?: return
                // This is the same readiness test as kind 1, but the URL is checked against the
                // observer's platform rather than Facebook.
                if (status.optBoolean("ready") && !status.optBoolean("isDataResponse")) {
                    val contentUrl = status.optString("url")
                    if (PlatformLoginChecker.isPlatformUrl(platform, contentUrl)) {
                        // A checkpoint page starts a login at the reported URL. Any other platform
                        // page runs the action.
                        if (PlatformLoginChecker.isCheckpointPage(platform, status)) observer.startLogin(contentUrl, false) else action()
                    }
                }
            }
        }
    }
}
