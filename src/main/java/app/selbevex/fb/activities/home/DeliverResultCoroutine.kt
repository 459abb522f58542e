/*
 * Passes a resolve result to HomeFragment.handleResult only when requestId still equals the
 * fragment's requestCounter, so replies to older requests are ignored.
 */
package app.selbevex.fb.activities.home

import resolver.ResolveResult

internal fun deliverResult(
    requestId: Long,
    fragment: HomeFragment,
    result: ResolveResult
) {

    val isCurrentRequest = (requestId == fragment.requestCounter)
    if (isCurrentRequest) {
        HomeFragment.handleResult(fragment, result)
    }
}
