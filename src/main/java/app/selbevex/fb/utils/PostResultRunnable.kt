/*
 * Runs on the UI thread once a post lookup ends. It always dismisses and clears
 * ReviewAndAdGate.progressDialog first, then stops if the fragment is detached or the activity is
 * finishing. A null post or one without media goes to onEmpty. Otherwise MediaSelectorDialog opens
 * with one array entry per media item.
 */
package app.selbevex.fb.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import app.download.model.PostModel
import mediaselector.MediaSelectorDialog

/**
 * Shows a resolved post on the UI thread: closes the loading dialog and opens the media selector
 * with the post's items. [refetch] fetches [link] again; [onEmpty] runs when the post has nothing
 * to pick. Kind 0 is the only kind.
 */
class PostResultRunnable(
    private val fragment: Fragment,
    private val activity: Activity,
    private val post: PostModel?,
    private val link: String,
    private val refetch: (String) -> Unit,
    private val onEmpty: () -> Unit,
    private val kind: Int
) : Runnable {

    override fun run() {
        // A failed dismiss is only printed; the finally clears the shared reference either way, so
        // no stale dialog is left for the next lookup.
        try {
            val dialog = ReviewAndAdGate.progressDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ReviewAndAdGate.progressDialog = null
        }
        // The result may arrive after the user left the screen.
        if (!fragment.isAdded || activity.isFinishing) return
        val media = post?.mediaModels
        if (media.isNullOrEmpty()) {
            onEmpty()
            return
        }
        // The selector reads the items back from these parallel arrays.
        val dialog = MediaSelectorDialog()
        dialog.arguments = android.os.Bundle().apply {
            // orEmpty keeps every array as long as media, with an empty string where an item lacks
            // a value, so index i means the same item in each array.
            putStringArray("ids", media.map { it.id.orEmpty() }.toTypedArray())
            putStringArray("image_urls", media.map { it.imageUrl.orEmpty() }.toTypedArray())
            putStringArray("video_urls", media.map { it.videoUrl.orEmpty() }.toTypedArray())
            putBooleanArray("selected", media.map { it.isSelected }.toBooleanArray())
            // Missing Cookie or Referer headers become empty strings at that item's index.
            putStringArray("cookies", media.map { it.requestHeaders["Cookie"].orEmpty() }.toTypedArray())
            putStringArray("referers", media.map { it.requestHeaders["Referer"].orEmpty() }.toTypedArray())
        }
        dialog.show(fragment.childFragmentManager, "media_selector")
    }
}
