// Stand-in for kotlinx-coroutines' internal DispatchedContinuation, as the library branch builds it.
package cd

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

/**
 * This resumes directly, never dispatching through the dispatcher as the library's does.
 */
class DispatchedContinuation(val dispatcher: CoroutineDispatcher, val continuation: Continuation<Any?>) : Continuation<Any?> by continuation
