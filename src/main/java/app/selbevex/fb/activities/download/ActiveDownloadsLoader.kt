/*
 * Queries the system DownloadManager for this app's unfinished downloads and turns each matching
 * row into a DownloadItem for the downloading page. invoke reads the fragment's context once and
 * builds one status-filtered query. It then walks the cursor, keeps rows whose description marks
 * them as the app's own, and returns them sorted by id, highest first.
 */
package app.selbevex.fb.activities.download

import android.app.DownloadManager
import android.content.Context
import app.selbevex.fb.R
import app.download.model.DownloadItem

/** Loads the pending, running and paused downloads started by this app. */
class ActiveDownloadsLoader(private val fragment: DownloadingFragment) {

    /**
     * Returns an empty list when the fragment is detached or the query throws
     * IllegalArgumentException.
     */
    suspend operator fun invoke(): List<DownloadItem> {
        val context = fragment.context ?: return emptyList()
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The status constants are separate bit flags, so or-ing them matches rows in any of the
        // three states.
        val query = DownloadManager.Query().setFilterByStatus(
            DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
        )
        // Filled only inside the try; a thrown IllegalArgumentException discards whatever rows
        // were already collected.
        val list = ArrayList<DownloadItem>()

        try {
            val cursor = downloadManager.query(query)
            // A null cursor leaves the list empty, as does a cursor with no rows.
            cursor?.use {
                if (it.moveToFirst()) {
                    // Column indexes are looked up once, before the loop, and reused for every
                    // row.
                    val idIdx = it.getColumnIndex(DownloadManager.COLUMN_ID)
                    val titleIdx = it.getColumnIndex(DownloadManager.COLUMN_TITLE)
                    val descIdx = it.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)
                    val statusIdx = it.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val totalIdx = it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                    val downloadedIdx = it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                    val timeIdx =
                        it.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)

                    do {
                        // A null description matches neither name, so such rows are skipped.
                        val desc = it.getString(descIdx)
                        // Rows are kept only when their description is the app name or "FbSaver",
                        // which leaves out downloads queued by other apps.
                        if (desc == context.getString(R.string.app_name) || desc == "FbSaver") {
                            // The third argument is always null here, and the title falls back to
                            // "Unknown" when the column holds null.
                            list.add(
                                DownloadItem(
                                    it.getLong(idIdx),
                                    it.getString(titleIdx) ?: "Unknown",
                                    null,
                                    it.getInt(statusIdx),
                                    it.getLong(totalIdx),
                                    it.getLong(downloadedIdx),
                                    it.getLong(timeIdx)
                                )
                            )
                        }
                    } while (it.moveToNext())
                }
            }
        } catch (e: IllegalArgumentException) {
            // Rows added before the exception are dropped, so callers get either the full filtered
            // list or nothing.
            return emptyList()
        }
        // Newest first, not cursor order. Ids grow with each enqueue, so rows keep their places
        // while progress updates change the last-modified time.
        return list.sortedWith(compareByDescending { it.id })
    }
}
