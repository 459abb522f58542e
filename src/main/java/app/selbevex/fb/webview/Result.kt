/*
 * Outcome of one fetch; every field is optional and defaults to null.
 */
package app.selbevex.fb.webview

data class Result(
    val value: Any? = null,
    val finalUrl: String? = null,
    val html: String? = null,
    val actionUrl: String? = null,
    val httpStatus: Int? = null,
    val error: Exception? = null
)
