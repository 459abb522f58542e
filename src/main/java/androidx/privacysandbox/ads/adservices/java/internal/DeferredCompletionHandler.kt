/*
 * Serves as a completion callback that maps a Deferred's outcome onto a Completer, with three
 * branches keyed on whether the cause is null, a CancellationException or any other Throwable.
 */
package androidx.privacysandbox.ads.adservices.java.internal

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import t.Completer

class DeferredCompletionHandler(
    private val completer: Completer,
    thisAsListenableFuture: Deferred<*>,
) : (Throwable?) -> Unit {

    private val thisAsListenableFuture: Deferred<*> = thisAsListenableFuture

    /**
     * A null cause means normal completion, so the result is passed on; any non-cancellation
     * failure completes the completer exceptionally.
     */
    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            // A subclass such as a coroutine timeout also takes this branch, so its cause is never
            // passed on.
            if (cause is CancellationException) {
                completer.d = true
                // Release the completer's references once the future is cancelled
                val safeFuture = completer.b
                // References are dropped only when cancelling the underlying future succeeds.
                if (safeFuture != null && safeFuture.z.cancel(true)) {
                    completer.a = null
                    completer.b = null
                    completer.c = null
                }
            } else {
                completer.b(cause)
            }
        } else {
            // getCompleted throws unless the Deferred finished normally, so this call relies on a
            // null cause arriving only after such completion.
            completer.a(thisAsListenableFuture.getCompleted())
        }
    }
}
