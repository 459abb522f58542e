package app.selbevex.fb.activities.home

import handlers.ErrorResult

internal fun HomeFragment.unsupportedLinkCoroutine(requestId: Long) {

    // Drops the error if a newer request started since this one.
    val isCurrentRequest = (requestId == requestCounter)
    if (isCurrentRequest) {
        handleResult(ErrorResult(IllegalArgumentException("Unsupported link")))
    }
}
