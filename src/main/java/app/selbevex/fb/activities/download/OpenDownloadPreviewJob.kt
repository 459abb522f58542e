/*
 * Opens a finished download in MediaPreviewActivity after checking, on the IO dispatcher, that its
 * stored URI still points to an existing file. The fragment creates one job per click and runs
 * open in its view lifecycle scope. Failures are reported as toasts instead of being thrown,
 * except cancellation.
 */
package app.selbevex.fb.activities.download

import android.content.Intent
import android.widget.Toast
import app.selbevex.fb.R
import app.selbevex.fb.activities.preview.MediaPreviewActivity
import app.download.model.DownloadItem
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenDownloadPreviewJob(
    private val fragment: DownloadedFilesFragment,
    private val item: DownloadItem,
    private val uriString: String,
) {
    suspend fun open() {
        // A resolution error and a missing file produce different toasts, and both return without
        // starting the preview. A cancelled job (the screen left meanwhile) shows none.
        val file = try {
            // Only the file lookup runs off the caller's dispatcher; the toasts and startActivity
            // run after it returns.
            withContext(Dispatchers.IO) {
                DownloadedFilesFragment.resolveFile(fragment, uriString)?.takeIf(File::exists)
            }
        } catch (error: Exception) {
            // Rethrowing lets the coroutine end as cancelled instead of reporting the cancellation
            // as an open error.
            if (error is CancellationException) throw error
            Toast.makeText(
                fragment.requireActivity(),
                fragment.getString(R.string.msg_cannot_open_file, error.message),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        try {
            if (file == null) {
                Toast.makeText(
                    fragment.requireActivity(),
                    R.string.msg_file_not_found,
                    Toast.LENGTH_SHORT,
                ).show()
                return
            }

            fragment.startActivity(
                Intent(fragment.requireActivity(), MediaPreviewActivity::class.java).apply {
                    // The preview receives the absolute path and the item's display name under
                    // these two extra keys.
                    putExtra("extra_file_path", file.absolutePath)
                    putExtra("extra_file_name", item.fileName)
                },
            )
        } catch (error: Exception) {
            // Covers failures raised while building the intent or starting the preview activity.
            Toast.makeText(
                fragment.requireActivity(),
                fragment.getString(R.string.msg_cannot_open_file, error.message),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
