/*
 * The contract that the saved-response handlers need: the current account id, a session check for
 * a response's token and cookie, an error display, and a delivery point for a parsed page with its
 * cursor.
 */
package app.selbevex.fb.activities.library

import androidx.annotation.StringRes
import app.instagram.auth.InstagramSavedPage

/** The Instagram saved screen (InstagramSavedFragment) as the handlers of its hooked responses see it. */
interface LibraryScreen {
    val accountId: String?

    fun isSessionValid(token: String?, cookie: String?): Boolean

    fun showError(@StringRes message: Int)

    fun onPostsLoaded(page: InstagramSavedPage, cursor: String?)
}
