/*
 * Carries one response's outcome for a FacebookSavedFragment and is posted to the main thread. It
 * first checks that the fragment is attached, loading and on the same session. It then either
 * restarts login at errorUrl or applies the page with the cursor taken from the request variables.
 */
package app.selbevex.fb.activities.library

import app.facebook.saved.FacebookSavedPage
import app.network.NetworkHookModel
import org.json.JSONObject

/**
 * Hands one parsed saved-posts response (home CallbackDispatcher 3) to a [FacebookSavedFragment] on
 * the main thread: a login the response asked for, else the page with the cursor it was requested
 * with.
 */
class PageResultRunnable(
    private val fragment: FacebookSavedFragment,
    private val response: NetworkHookModel,
    private val errorUrl: String?,
    private val page: FacebookSavedPage?,
    private val variables: JSONObject?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Responses of an earlier load, or arriving while nothing loads, are dropped.
        if (!fragment.isAdded || !fragment.loading || !fragment.isSessionValid(response.documentToken, fragment.cookies)) return
        if (errorUrl != null) {
            fragment.webLoader.startLogin(errorUrl, true)
            return
        }
        // A response with neither an error URL nor a page changes nothing.
        val saves = page ?: return
        // optString returns the text "null" for a JSON null, which is not blank, so isNull is
        // checked too. For example, a cursor of "abc" gives abc, while a null, blank or missing
        // cursor gives null.
        val cursor = variables?.optString("cursor")?.takeIf { it.isNotBlank() && !variables.isNull("cursor") }
        fragment.applyPage(saves, cursor)
    }
}
