/*
 * Wraps a finish function as a (Result) -> Unit value; invoking it just calls finish with the
 * result.
 */
package app.selbevex.fb.webview

/**
 * Handed to a fetch's onCreated hook so the caller can end the fetch itself, for example when a
 * network hook delivers the data before the page is read.
 */
class FinishCallback(private val finish: (Result) -> Unit) : (Result) -> Unit {
    override fun invoke(result: Result) {
        finish(result)
    }
}
