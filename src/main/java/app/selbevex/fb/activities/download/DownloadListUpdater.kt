package app.selbevex.fb.activities.download

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reloads the downloads off the main thread and refreshes the list. */
class DownloadListUpdater(private val fragment: DownloadingFragment) {

    suspend operator fun invoke() {
        // Only the query runs on IO. The adapter and views below are touched back on the caller's
        // context, which must be the main thread.
        val downloading = withContext(Dispatchers.IO) {
            ActiveDownloadsLoader(fragment).invoke()
        }
        fragment.adapter.updateItems(downloading)
        // The binding is null after onDestroyView, so the view must still exist when the load
        // finishes.
        fragment.binding!!.tvEmpty.visibility = if (downloading.isEmpty()) View.VISIBLE else View.GONE
    }
}
