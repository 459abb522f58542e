/*
 * Dialog button listener that opens a saved Facebook post's url with ACTION_VIEW, leaving the
 * choice of app to the system.
 */
package app.selbevex.fb.activities.library

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.facebook.saved.FacebookSavedPost

/**
 * The text-only saved post dialog's "open original" button: opens the post's link in another app.
 */
class OpenOriginalListener(
    private val fragment: FacebookSavedFragment,
    private val post: FacebookSavedPost,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // A failure to start that app, such as no handler, is ignored.
        runCatching { fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(post.url))) }
    }
}
