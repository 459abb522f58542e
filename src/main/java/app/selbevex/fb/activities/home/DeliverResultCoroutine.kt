package app.selbevex.fb.activities.home

import handlers.SuccessResult

internal fun deliverResultCoroutine(
    requestId: Long,
    fragment: HomeFragment,
    result: SuccessResult
) {

    // Stale results are dropped so they cannot overwrite the current request's view.
    val isCurrentRequest = (requestId == fragment.requestCounter)
    if (isCurrentRequest) {
        fragment.handleResult(result)
    }
}
