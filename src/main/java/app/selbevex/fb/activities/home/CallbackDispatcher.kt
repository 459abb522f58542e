/*
 * Dispatches a one-argument callback to one of fifteen branches chosen by caseId, and casts
 * receiver and value to whatever that branch expects. Most branches forward straight to a single
 * method. The three NetworkHookModel branches (3, 5 and 8) work out a challenge URL, parse the
 * captured JSON envelopes into a page, and pass the outcome back by posting a runnable on the
 * fragment's webView. Because of that, the fragment sees results on the view's UI thread rather
 * than on the callback's thread. If caseId is paired with the wrong receiver, the cast throws
 * ClassCastException.
 */
package app.selbevex.fb.activities.home

import android.net.Uri
import android.widget.TextView
import androidx.activity.MultiKindRunnable
import androidx.media3.exoplayer.o0_2
import androidx.media3.exoplayer.LoadResultRunnable
import app.facebook.saved.FacebookSavedPage
import app.facebook.saved.FacebookSavedPost
import app.instagram.auth.InstagramSavedPost
import app.instagram.auth.InstagramSavedPage
import app.network.NetworkHookModel
import app.reddit.media.RedditMedia
import app.util.CoreUtils
import app.utils.applyItemsPath
import app.utils.collectJsonObjects
import app.utils.deepMergeJson
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.InstagramSavedFragment
import app.selbevex.fb.activities.library.FacebookSavedFragment
import app.selbevex.fb.activities.library.InstagramStoriesFragment
import app.selbevex.fb.activities.library.OpenOriginalListener
import app.selbevex.fb.activities.library.PageResultRunnable
import app.selbevex.fb.activities.library.TaskRunnable
import app.selbevex.fb.activities.library.XTimelineFragment
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.PlatformLoginChecker
import app.drarania.LibraryItem
import app.drarania.LibraryType
import app.drarania.XTimelinePage
import app.drarania.XTimelineParser
import app.drarania.XTimelineRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import html.HtmlDocument
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CancelCauseHandler
import org.json.JSONArray
import org.json.JSONObject
import platforms.Platform
import social.InstagramSavedParser
import java.net.URLDecoder

/**
 * Takes the function-reference metadata only to pass it to FunctionReferenceImpl, so one class can
 * serve many references; caseId alone decides what invoke does.
 */
class CallbackDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val caseId: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    /**
     * Casts are unchecked: caseId 1 with a receiver that is not a FacebookSavedFragment throws
     * ClassCastException instead of returning null.
     */
    override fun invoke(value: Any?): Any? = when (caseId) {
        0 -> (receiver as HomeFragment).getPost(value as String)

        1 -> (receiver as FacebookSavedFragment).openPost(value as FacebookSavedPost)

        2 -> {
            val post = value as FacebookSavedPost
            val fragment = receiver as FacebookSavedFragment
            // A detached fragment or a cleared binding skips the dialog, since requireContext
            // throws when the fragment is not attached.
            if (fragment.isAdded && fragment.binding != null) {
                val isTextOnly = post.isTextOnly()
                val author = post.author
                // Only text-only posts get a dialog; for any other post this branch does nothing
                // and returns Unit.
                if (isTextOnly) {
                    val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    // The title is the author, or the generic saved-post label when the author is
                    // null or blank.
                    builder.setTitle(
                        if (author.isNullOrBlank()) {
                            fragment.getString(R.string.facebook_saved_post)
                        } else {
                            author
                        },
                    )

                    var message: String = author
                    val title = post.title
                    // The message prefers the title, then the author, then the label: title "Hi"
                    // gives "Hi"; a blank title with author "A" gives "A"; both blank give the
                    // resource string.
                    message = if (title.isNullOrBlank()) message else title
                    if (message.isNullOrBlank()) {
                        message = fragment.getString(R.string.facebook_saved_post)
                    }

                    builder.setMessage(message)
                    builder.setPositiveButton(android.R.string.ok, null)
                    // The positive button only dismisses; the negative one hands the post to
                    // OpenOriginalListener.
                    val listener = OpenOriginalListener(fragment, post, 0)
                    builder.setNegativeButton(R.string.facebook_saved_open_original, listener)
                    // The message view is looked up after show(), once the dialog's views exist;
                    // the lookup can still return null, so the selectable flag is set through a
                    // safe call.
                    val messageView = builder.show().findViewById<TextView?>(android.R.id.message)
                    messageView?.setTextIsSelectable(true)
                }
            }
            Unit
        }

        3 -> {
            val response = value as NetworkHookModel
            val fragment = receiver as FacebookSavedFragment
            val url = response.url
            val recordedActionUrl = response.accountActionUrl
            val status = response.status
            val envelopes = response.jsonArray
            val uri = Uri.parse(url)
            var page: FacebookSavedPage? = null
            // Only Facebook URLs whose path is /api/graphql, with or without a trailing slash, are
            // handled; every other response posts nothing.
            if (FacebookLoginChecker.isFacebookUrl(url)) {
                val path = uri.path
                if (path?.trimEnd('/') == "/api/graphql") {
                    // A recorded account-action URL wins, and the envelopes are searched for a
                    // challenge only when none was recorded.
                    val errorUrl = if (recordedActionUrl == null) {
                        PlatformLoginChecker.extractChallengeUrl(Platform.FACEBOOK, envelopes, status)
                    } else {
                        recordedActionUrl
                    }

                    val requestBody = response.requestBody
                    // Finds the form field named variables in the body:
                    // "doc_id=1&variables=%7B%7D" yields "%7B%7D", which decodes to "{}" and
                    // parses to an empty JSONObject; a missing field or bad JSON leaves variables
                    // null.
                    val variablesParam =
                        requestBody.split('&').firstOrNull { it.substringBefore('=') == "variables" }
                    val variables = if (variablesParam == null) {
                        null
                    } else {
                        val param = variablesParam.substringAfter('=')
                        runCatching { JSONObject(URLDecoder.decode(param, "UTF-8")) }.getOrNull()
                    }

                    // Only 2xx responses with readable variables are parsed. Otherwise page
                    // stays null, but the result runnable is still posted.
                    if (status in 200..299 && variables != null) {
                        // The collected objects are handled in order as chunks of one streamed
                        // result.
                        val items = ArrayList<JSONObject>()
                        envelopes.collectJsonObjects(items)
                        var node: JSONObject? = null
                        var hasNext: Boolean? = null
                        var isFinal: Boolean? = null
                        var hasPathPatch = false
                        // Any rejected chunk discards the whole page
                        var failed = false
                        // Folds the chunks into node: a data chunk seeds or deep-merges it, a path
                        // chunk patches it through applyItemsPath, and hasNext and is_final keep
                        // the last Boolean seen.
                        loop@ for (item in items) {
                            if ((item.optJSONArray("errors")?.length() ?: 0) > 0) {
                                failed = true
                                break
                            }

                            // A chunk overrides hasNext only when it carries a Boolean there;
                            // absent or non-Boolean values leave the earlier value in place.
                            val hasNextField = item.opt("hasNext") as? Boolean
                            if (hasNextField != null) {
                                hasNext = hasNextField
                            }

                            isFinal =
                                (item.optJSONObject("extensions")?.opt("is_final") as? Boolean)
                                    ?: isFinal
                            val path = item.optJSONArray("path")
                            if (path != null) {
                                // A path patch that arrives before any data, or that
                                // applyItemsPath rejects, fails the page.
                                if (node == null || !applyItemsPath(node, item, path)) {
                                    failed = true
                                    break
                                }
                                hasPathPatch = true
                            } else {
                                // An explicit "data": null counts as failure, while a chunk with
                                // no data key only contributes flags.
                                if (item.has("data") && item.isNull("data")) {
                                    failed = true
                                    break
                                }

                                val itemData = item.optJSONObject("data")
                                if (itemData != null) {
                                    if (node == null) {
                                        // The first data chunk is copied through toString, so
                                        // later merges never change the objects held in envelopes.
                                        node = JSONObject(itemData.toString())
                                    } else {
                                        node.deepMergeJson(itemData)
                                    }
                                }
                            }

                            // Each incremental entry must be an object without errors and must
                            // carry a path that applies to node; anything else leaves both loops
                            // through break@loop.
                            val incremental = item.optJSONArray("incremental")
                            if (incremental == null) {
                                continue
                            }

                            val incrementalIndices = 0 until incremental.length()
                            for (ix in incrementalIndices) {
                                val inc = incremental.optJSONObject(ix)
                                if (inc == null || (inc.optJSONArray("errors")?.length()
                                        ?: 0) > 0
                                ) {
                                    failed = true
                                    break@loop
                                }

                                val incPath = inc.optJSONArray("path")
                                if (incPath == null || node == null || !applyItemsPath(
                                        node,
                                        inc,
                                        incPath
                                    )
                                ) {
                                    failed = true
                                    break@loop
                                }
                            }

                            // Reached for any chunk holding an incremental array, even an empty
                            // one, and it stops the raw-envelope fallback below.
                            hasPathPatch = true
                        }

                        // A missing flag counts as finished: chunks saying hasNext true and then
                        // hasNext false end with false and are parsed. Merged data is preferred,
                        // and the raw envelopes are parsed only when no data arrived and no path
                        // patch was applied.
                        if (!failed && !(isFinal == false) && !(hasNext == true)) {
                            if (node != null) {
                                page = CoreUtils.parseSavesPage(node)
                            } else if (!hasPathPatch) {
                                page = CoreUtils.parseSavesPage(envelopes)
                            }
                        }
                    }

                    // With no webView the safe call skips the post, and the result is dropped.
                    fragment.webView?.post(
                        PageResultRunnable(
                            fragment,
                            response,
                            errorUrl,
                            page,
                            variables,
                            0,
                        ),
                    )
                }
            }
            Unit
        }

        4 -> (receiver as InstagramSavedFragment).openPost(value as InstagramSavedPost)

        5 -> {
            val response = value as NetworkHookModel
            val fragment = receiver as InstagramSavedFragment
            val documentToken = response.documentToken
            val requestBody = response.requestBody
            val responseStatus = response.status
            val envelopes = response.jsonArray
            val rawUrl = response.url
            // An empty documentToken drops the response without posting anything.
            if (documentToken.isEmpty()) {
                Unit
            } else {
                var errorUrl: String? = null
                val uri = Uri.parse(rawUrl)
                if (uri.scheme == "https" && uri.host == "www.instagram.com") {
                    errorUrl = response.accountActionUrl
                    if (errorUrl == null) {
                        errorUrl = PlatformLoginChecker.extractChallengeUrl(
                            Platform.INSTAGRAM,
                            envelopes,
                            responseStatus,
                        )
                    }

                    // A challenge URL takes priority over the status; a 2xx response is parsed,
                    // and any other status posts MultiKindRunnable.
                    if (errorUrl != null) {
                        fragment.webView?.post(o0_2(fragment, response, errorUrl, 1))
                    } else if (responseStatus in 200..299) {
                        val path = uri.path.orEmpty()
                        val endpoint = path.trimEnd('/')
                        var captured: Pair<InstagramSavedPage, String?>? = null
                        // The endpoint without its trailing slash picks the parser. GraphQL feeds
                        // need parseable variables and use their "after" value as the cursor. The
                        // REST saved feed uses a non-blank max_id query parameter. A null cursor
                        // is kept as is.
                        when (endpoint) {
                            "/graphql/query", "/api/graphql" -> {
                                val variables =
                                    InstagramSavedParser.parseGraphqlVariables(requestBody, rawUrl)
                                if (variables != null) {
                                    val page = InstagramSavedParser.parseFeedPage(envelopes)
                                    if (page != null) {
                                        val cursor =
                                            InstagramSavedParser.parseGraphqlVariables(
                                                requestBody,
                                                rawUrl,
                                            )?.let { InstagramSavedParser.getStringParam("after", it) }
                                        captured = Pair(page, cursor)
                                    }
                                }
                            }

                            "/api/v1/feed/saved/posts" -> {
                                val page = InstagramSavedParser.parseSavedPage(envelopes)
                                if (page != null) {
                                    val cursor =
                                        uri.getQueryParameter("max_id")?.takeIf(String::isNotBlank)
                                    captured = Pair(page, cursor)
                                }

                            }
                        }

                        // An unknown endpoint or an unparsed page leaves captured null, so a 2xx
                        // response can end with nothing posted.
                        if (captured != null) {
                            fragment.webView?.post(
                                TaskRunnable(
                                    fragment,
                                    response,
                                    captured.first,
                                    captured.second,
                                    0,
                                ),
                            )
                        }
                    } else {
                        fragment.webView?.post(MultiKindRunnable(fragment, 3, response))
                    }
                }

                Unit
            }
        }

        6 -> (receiver as InstagramStoriesFragment).loadStoryUrl(value as String)

        7 -> (receiver as XTimelineFragment).onLikesLoaded(value as LibraryItem)

        8 -> {
            val response = value as NetworkHookModel
            val fragment = receiver as XTimelineFragment
            val rawUrl = response.url
            val envelopes = response.jsonArray
            val responseStatus = response.status
            // An unrecognised URL gives no request, and nothing is posted.
            val request = XTimelineRequest.fromUrl(rawUrl)
            if (request != null) {
                var errorUrl = response.accountActionUrl
                if (errorUrl == null) {
                    errorUrl = PlatformLoginChecker.extractChallengeUrl(
                        Platform.X,
                        envelopes,
                        responseStatus,
                    )
                }

                // Outcomes are checked in order: challenge URL, then HTTP 429, then the body; the
                // first two post without reading any envelope.
                if (errorUrl != null) {
                    fragment.webView?.post(TaskRunnable(fragment, response, request, errorUrl, 1))
                } else if (responseStatus == 429) {
                    fragment.webView?.post(o0_2(fragment, response, request, 2))
                } else {
                    // Only the first envelope is read; an empty array posts nothing.
                    val envelope = envelopes.optJSONObject(0)
                    if (envelope != null) {
                        var page: XTimelinePage? = null
                        // Bookmarks are read from data.bookmark_timeline_v2.timeline. Other kinds
                        // read data.user.result.timeline, or timeline_v2 when that is absent, and
                        // unwrap one more timeline level if present. Any entry in errors skips
                        // parsing.
                        if (request.kind == LibraryType.BOOKMARKS) {
                            val errors = envelope.optJSONArray("errors")
                            val hasErrors = (errors?.length() ?: 0) > 0
                            if (!hasErrors) {
                                val timeline =
                                    envelope.optJSONObject("data")?.optJSONObject("bookmark_timeline_v2")
                                        ?.optJSONObject("timeline")
                                if (timeline != null) {
                                    page = XTimelineParser.parse(timeline)
                                }
                            }
                        } else {
                            val errors = envelope.optJSONArray("errors")
                            val hasErrors = (errors?.length() ?: 0) > 0
                            if (!hasErrors) {
                                val user =
                                    envelope.optJSONObject("data")?.optJSONObject("user")
                                val result = user?.optJSONObject("result")
                                if (result != null) {
                                    val timeline =
                                        result.optJSONObject("timeline") ?: result.optJSONObject("timeline_v2")
                                    if (timeline != null) {
                                        val nested = timeline.optJSONObject("timeline") ?: timeline
                                        page = XTimelineParser.parse(nested)
                                    }
                                }
                            }
                        }

                        val envelopeErrors = envelope.optJSONArray("errors")
                        val errorIndices = 0 until (envelopeErrors?.length() ?: 0)
                        // One code is collected per error entry: an entry that is not an object
                        // adds null, and an object without code adds 0 through optInt.
                        val errorCodeList = ArrayList<Int?>(10)
                        for (index in errorIndices) {
                            val entry = envelopeErrors?.optJSONObject(index)
                            val code = if (entry == null) {
                                null
                            } else {
                                entry.optInt("code")
                            }

                            errorCodeList.add(code)
                        }

                        // Session expiry beats rate limiting, which beats unavailability. A null
                        // message means success: a 2xx response with a parsed page.
                        val sessionExpired = listOf(401, 403).contains(responseStatus) ||
                                errorCodeList.any { it in listOf(32, 89, 215, 353) }
                        // Status 200 with code 88 alone gives the rate-limited text; status 200
                        // with codes 215 and 88 gives session expired, because that check runs
                        // first.
                        val messageId = if (sessionExpired) {
                            R.string.x_likes_session_expired
                        } else if (responseStatus == 429 || 88 in errorCodeList) {
                            R.string.x_likes_rate_limited
                        } else {
                            val success = responseStatus in 200..299
                            if (success && page != null) {
                                null
                            } else if (fragment.isBookmarks()) {
                                R.string.x_bookmarks_unavailable
                            } else {
                                R.string.x_likes_unavailable
                            }
                        }

                        // Posted whether or not a page was parsed, carrying both the message and
                        // the sessionExpired flag.
                        fragment.webView?.post(
                            LoadResultRunnable(fragment, response, request, messageId, sessionExpired, page),
                        )
                    }
                }
            }

            Unit
        }

        // Passes the Throwable, which may be null, to the handler's l.
        9 -> (receiver as CancelCauseHandler).l(value as Throwable?)

        // Cases 10, 11 and 13 ignore receiver and decode the string with RedditMedia.decodeUrl.
        10 -> RedditMedia.decodeUrl(value as String)

        11 -> RedditMedia.decodeUrl(value as String)

        12 -> (receiver as HtmlDocument).parseText(value as String)

        // Every caseId outside 0 to 13, negatives included, reaches the else branch, which indexes
        // receiver as a JSONArray and returns null for an out-of-range index.
        13 -> RedditMedia.decodeUrl(value as String)

        else -> (receiver as JSONArray).optJSONObject((value as Number).toInt())
    }
}
