/*
 * Handles a tap on a download row: mode 0 hands the item to the adapter's host, and any other mode
 * passes the view and item to its callback.
 */
package app.selbevex.fb.activities.download

import android.view.View
import app.download.model.DownloadItem

class ItemClickListener(
    val adapter: MediaAdapter,
    val item: DownloadItem,
    val mode: Int,
) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                adapter.host.invoke(item)
            }

            else -> {
                (adapter.callback as (View, DownloadItem) -> Unit).invoke(v!!, item)
            }
        }
    }
}
