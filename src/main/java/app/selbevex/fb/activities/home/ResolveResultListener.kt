/*
 * Each listener is bound to one request id when it is created. invoke only schedules a coroutine,
 * so the thread that reports the result never runs deliverResult itself.
 */
package app.selbevex.fb.activities.home

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resolver.ResolveResult

/**
 * Receives a link handler's result, from any thread, and hands it to Home on the main thread
 * tagged with the request it answers.
 */
class ResolveResultListener(
    private val scope: LifecycleCoroutineScope,
    private val requestId: Long,
    private val fragment: HomeFragment
) : (ResolveResult) -> Unit {

    override fun invoke(result: ResolveResult) {
        // The view's scope drops the delivery once the view is gone.
        scope.launch(Dispatchers.Main) { deliverResult(requestId, fragment, result) }
    }
}
