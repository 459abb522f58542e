/*
 * Copies a finished temporary video file into MediaStore on a worker thread, then reports the
 * result on the main thread through ResultRunnable. On Android Q and later, the entry is created
 * pending in the Downloads collection and is released only after the bytes are written; earlier
 * versions use the video collection without a relative path. On failure, any entry already
 * inserted is deleted, and the temporary file is removed in every case.
 */
package app.selbevex.fb.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.selbevex.fb.utils.DownloadUtils.detectPlatform
import app.selbevex.fb.utils.DownloadUtils.mainHandler
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.OutputStream

// Encapsulates the execution logic for MediaStore file operations.
// Handles stream transfer and state transitions between pending and committed states.
class MediaSaveTask(
    private val context: Context,
    private val sourceFile: File,
    private val url: String,
    private val activity: Activity?,
    private val progressTask: Ref.ObjectRef<Runnable?>,
    private val exportId: Int
) : Runnable {

    override fun run() {
        val resolver = context.contentResolver
        // Declared outside the try block so the catch block can delete an entry that was inserted
        // but not completely written.
        var mediaUri: Uri? = null
        try {
            val values = ContentValues().apply {
                // The name is the detectPlatform(url) prefix plus the current epoch milliseconds,
                // giving the form prefix_1700000000000.mp4.
                put(MediaStore.MediaColumns.DISPLAY_NAME, "${detectPlatform(url)}_${System.currentTimeMillis()}.mp4")
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Target the Download/SociKeep directory and keep the file hidden
                    // until the payload transfer is complete.
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/SociKeep")
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            // A null result throws before mediaUri is set, so the catch block has no entry to
            // delete.
            val allocatedUri = resolver.insert(collection, values) ?: throw IllegalStateException("Cannot create output file")
            mediaUri = allocatedUri

            val sink: OutputStream = resolver.openOutputStream(allocatedUri) ?: throw IllegalStateException("Cannot write output file")
            // Both streams are closed even if the copy fails, before the pending flag is cleared.
            sink.use { stream ->
                sourceFile.inputStream().use { input ->
                    input.copyTo(stream)
                }
            }

            // The flag is cleared only after the stream is closed, so other apps never see a
            // partially written file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(allocatedUri, values, null, null)
            }

            // The result is posted to the main handler because the toast and review request must
            // run on the UI thread; kind 0 carries the activity.
            mainHandler.post(ResultRunnable(context, activity, progressTask, exportId, 0))
        } catch (ex: Exception) {
            mediaUri?.let { resource ->
                runCatching { resolver.delete(resource, null, null) }
            }
            // Kind 1 carries the exception, whose message is shown in the failure toast.
            mainHandler.post(ResultRunnable(context, ex, progressTask, exportId, 1))
        } finally {
            // The temporary file is deleted on success and on failure alike, so a failed save
            // cannot be retried from it.
            sourceFile.delete()
        }
    }
}
