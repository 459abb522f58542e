/*
 * Passes an exception to HomeFragment.handleResult as a ResolveFailure, but only when requestId
 * still equals requestCounter; replies to older requests are dropped.
 */
package app.selbevex.fb.activities.home

import resolver.ResolveFailure

internal fun HomeFragment.deliverError(requestId: Long, error: Exception) {

    val isCurrentRequest = (requestId == requestCounter)
    if (isCurrentRequest) {
        HomeFragment.handleResult(this, ResolveFailure(error))
    }
}
