/*
 * Each run launches one list update in the view's lifecycle scope and then reposts itself on the
 * fragment's handler, so updates repeat every second until the fragment removes the callback.
 */
package app.selbevex.fb.activities.download

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Reloads the active downloads once a second while the fragment is resumed. The fragment posts it
 * in onResume and removes it in onPause and onDestroyView, so the view exists whenever it runs.
 */
class DownloadRefreshTask(private val fragment: DownloadingFragment) : Runnable {

    override fun run() {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            DownloadListUpdater(fragment)()
        }
        fragment.handler.postDelayed(this, REFRESH_INTERVAL_MS)
    }

    private companion object {
        const val REFRESH_INTERVAL_MS = 1000L
    }
}
