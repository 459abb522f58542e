/*
 * Carries one of two unrelated results as a Runnable. Kind 0 forwards a media load error to an
 * AnalyticsCollector, with the window index and period id taken from a Pair. Kind 1 merges a
 * fetched library page, or reports its error code, into an XTimelineFragment. Both public
 * constructors fill the same private fields, and run casts them back by kind. For kind 1, a chain
 * of session, mode, account and cursor checks runs first, and only then are the pagination state,
 * adapter, scroll position and retry loop updated.
 */
package androidx.media3.exoplayer

import android.content.Context
import android.util.Pair
import androidx.recyclerview.widget.RecyclerView
import app.selbevex.fb.activities.library.LibraryRetryTask
import app.selbevex.fb.activities.library.XTimelineFragment
import java.io.IOException
import app.network.NetworkHookModel
import app.drarania.LibraryType
import app.drarania.XTimelinePage
import app.drarania.XTimelineRequest

/**
 * Runs one of two unrelated tasks chosen by kind; each field is cast back to the type the matching
 * constructor stored in it.
 */
class LoadResultRunnable private constructor(
    val kind: Int,
    val owner: Any,
    val data: Any?,
    val info: Any?,
    val extra: Any?,
    val detail: Any?,
    val flag: Boolean,
) : Runnable {

    /**
     * Kind 0: flag is passed on unchanged as the last argument of onLoadError.
     */
    constructor(
        owner: ForwardingEventListener,
        data: Pair<*, *>,
        info: androidx.media3.exoplayer.source.LoadEventInfo,
        extra: androidx.media3.exoplayer.source.MediaLoadData,
        detail: IOException,
        flag: Boolean,
    ) : this(
        kind = 0,
        owner = owner,
        data = data,
        info = info,
        extra = extra,
        detail = detail,
        flag = flag,
    )

    /**
     * Kind 1: extra holds an optional error code and detail an optional page. In this parameter
     * list, flag comes before detail.
     */
    constructor(
        owner: XTimelineFragment,
        data: NetworkHookModel,
        info: XTimelineRequest,
        extra: Int?,
        flag: Boolean,
        detail: XTimelinePage?,
    ) : this(
        kind = 1,
        owner = owner,
        data = data,
        info = info,
        extra = extra,
        detail = detail,
        flag = flag,
    )

    /**
     * Kind 0 forwards a load error with its window index and media period id; any other kind
     * handles a fetched library page or error code.
     */
    override fun run() {
        if (kind == 0) {
            val loadHolder = owner as ForwardingEventListener
            val pair = data as Pair<*, *>
            val loadEventInfo = info as androidx.media3.exoplayer.source.LoadEventInfo
            val mediaLoadData = extra as androidx.media3.exoplayer.source.MediaLoadData
            // loadHolder.b.G must be an AnalyticsCollector. pair.first must be an Int and
            // pair.second a MediaPeriodId, or the casts throw.
            val exception = detail as IOException
            (loadHolder.b.G as androidx.media3.exoplayer.analytics.AnalyticsCollector).onLoadError(
                pair.first as Int,
                pair.second as androidx.media3.exoplayer.source.MediaSource.MediaPeriodId,
                loadEventInfo,
                mediaLoadData,
                exception,
                flag
            )
            return
        }

        val fragment = owner as XTimelineFragment
        val hook = data as NetworkHookModel
        val request = info as XTimelineRequest
        val code = extra as Int?
        val page = detail as XTimelinePage?
        if (!fragment.isSessionValid(hook.documentToken) || fragment.awaitingPage) {
            return
        }
        val libraryType = request.kind
        val cursor = request.cursor
        val expectedType = if (fragment.isBookmarks()) {
            LibraryType.BOOKMARKS
        } else {
            LibraryType.LIKES
        }
        // A result for the other library type (bookmarks versus likes) is dropped, since the
        // fragment's mode no longer matches.
        if (libraryType != expectedType) {
            return
        }
        if (!fragment.isBookmarks()) {
            // Ignore like results that were requested for another account.
            val context = fragment.requireContext()
            // The user_id stored in the x_auth preferences is checked first as the source of the
            // current account id.
            var userId = context.applicationContext
                .getSharedPreferences("x_auth", Context.MODE_PRIVATE)
                .getString("user_id", null)
            // An empty or non-numeric stored id counts as absent, so the fallback lookup below
            // runs.
            if (userId != null &&
                (userId.isEmpty() || !userId.all { it.isDigit() })
            ) {
                userId = null
            }
            if (userId == null) {
                userId = XTimelineFragment.readAccountId(context)
            }
            // When no id can be found at all, the result is accepted rather than dropped.
            if (userId != null && userId != request.userId) {
                return
            }
        }
        // An error is shown only for the cursor currently awaited; before the first load that is
        // the null first-page cursor.
        if (code != null) {
            val pagination = fragment.paginationState
            val currentCursor = if (pagination.loaded) pagination.nextCursor else null
            if (cursor == currentCursor) {
                // showError gets the code together with the flag. An error result never touches
                // the pagination state, whether or not it is shown.
                fragment.showError(code, flag)
            }
            return
        }
        if (page == null) {
            return
        }
        // Taken before merging so growth and the earlier scroll position can be compared
        // afterwards.
        val prevSize = fragment.paginationState.items().size
        val pagination = fragment.paginationState
        val seen = pagination.seenCursors
        // Before the first load only a null cursor is accepted, afterwards only the stored next
        // cursor, so repeated or out-of-order pages are ignored.
        val matchesCursor = if (pagination.loaded) {
            // Example: after a page whose next cursor was abc, only a page requested with cursor
            // abc is merged. A second delivery of that page finds nextCursor already moved on and
            // is dropped.
            cursor != null && cursor == pagination.nextCursor
        } else {
            cursor == null
        }
        if (!matchesCursor) {
            return
        }
        if (cursor != null) {
            seen.add(cursor)
        }
        // putIfAbsent keeps the first copy of each post id, so a re-delivered post neither
        // duplicates nor moves.
        page.posts.forEach {
            pagination.itemsById.putIfAbsent(it.id, it)
        }
        // A blank or already seen next cursor ends pagination, which stops cursor loops.
        pagination.nextCursor = page.nextCursor?.takeIf {
            !it.isBlank() && it !in seen
        }
        // hasMore simply mirrors whether a usable next cursor survived the filter above.
        pagination.hasMore = pagination.nextCursor != null
        pagination.loaded = true
        // Removes every pending callback on this handler, including a queued retry.
        fragment.handler.removeCallbacksAndMessages(null)
        fragment.loading = false
        fragment.emptyMessageRes = null
        fragment.loginRequired = false
        val binding = fragment.binding
        // Measured before the adapter refresh: true when the list already sat at its bottom before
        // the new items arrived.
        val reachedBottom =
            prevSize > 0 &&
                binding != null &&
                !binding.list.canScrollVertically(1)
        val adapter = fragment.adapter
        // The adapter gets the whole merged item list, and notifyDataSetChanged rebinds every row.
        adapter.items = fragment.paginationState.items()
        adapter.notifyDataSetChanged()
        if (reachedBottom &&
            fragment.paginationState.items().size > prevSize &&
            !fragment.awaitingRefresh
        ) {
            // The scroll to the last item is posted to the list, so it runs after the current
            // refresh instead of inside it.
            val recycler = fragment.binding?.list
            recycler?.post { recycler.scrollToPosition(adapter.itemCount - 1) }
        }
        if (fragment.paginationState.items().size > prevSize) {
            // Only growth clears the load controller's attempted state; a page that adds nothing
            // leaves it as it is.
            fragment.loadController.clearAttempted()
        }
        fragment.updateViews()
        // Without a pending refresh, the retry logic below is skipped.
        if (!fragment.awaitingRefresh) {
            return
        }
        // Retry loading the next page after a delay, at most 10 times.
        if (cursor == fragment.pendingCursor ||
            fragment.paginationState.nextCursor == null ||
            ++fragment.retryCount >= 10
        ) {
            // By short-circuit, retryCount rises only when the first two checks pass; starting
            // from 0, nine retries are posted and the tenth pass stops.
            fragment.awaitingRefresh = false
        } else {
            // The retry runs after 3000 ms; the removeCallbacksAndMessages above cancels it if a
            // page lands first.
            fragment.handler.postDelayed(
                LibraryRetryTask(
                    fragment,
                    0,
                ),
                3000L,
            )
        }
    }
}
