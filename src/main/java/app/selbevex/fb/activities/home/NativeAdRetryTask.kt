/*
 * Runs the home fragment's back-off retry as a coroutine block; invoke ignores its scope and
 * passes the stored delay to retryAfterDelay.
 */
package app.selbevex.fb.activities.home

import kotlinx.coroutines.CoroutineScope

/** Retries the home native ad after the back-off delay, while the job is not cancelled. */
class NativeAdRetryTask(
    private val delayMs: Long,
    private val fragment: HomeFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.retryAfterDelay(delayMs)
    }
}
