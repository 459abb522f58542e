// Stand-ins for the stdlib's internal coroutine continuations (BaseContinuationImpl, ContinuationImpl), as the library branches name them.
package lc

import kotlin.coroutines.Continuation

abstract class BaseContinuationImpl {
    abstract fun k(receiver: Any?, completion: Continuation<Any?>): Continuation<Any?>
}

abstract class ContinuationImpl : Continuation<Any?> {
    abstract var c: Continuation<Any?>?
}
