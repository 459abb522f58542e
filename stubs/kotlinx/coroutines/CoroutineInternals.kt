// Stand-in for the kotlinx-coroutines internal (not public) whose function reference home CallbackDispatcher case 9 calls.
package kotlinx.coroutines

abstract class CancelCauseHandler {
    abstract fun l(cause: Throwable?): Any?
}
