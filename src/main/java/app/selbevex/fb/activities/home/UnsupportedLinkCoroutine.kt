/*
 * Reports an "Unsupported link" failure to HomeFragment.handleResult, but only when requestId
 * still equals requestCounter.
 */
package app.selbevex.fb.activities.home

import resolver.ResolveFailure

internal fun HomeFragment.deliverUnsupportedLink(requestId: Long) {

    val isCurrentRequest = (requestId == requestCounter)
    if (isCurrentRequest) {
        HomeFragment.handleResult(this, ResolveFailure(IllegalArgumentException("Unsupported link")))
    }
}
