// Stand-ins for the stdlib's internal coroutine continuations (BaseContinuationImpl, ContinuationImpl), as the library branches name them.
package lc

import kotlin.coroutines.Continuation

abstract class a_2 {
    abstract fun k(receiver: Any?, completion: Continuation<Any?>): Continuation<Any?>
}

abstract class c_2 : Continuation<Any?> {
    abstract var c: Continuation<Any?>?
}
