/*
 * Handles taps on the popup menus of the two download lists, choosing the branch by menuType and
 * the action by comparing the tapped item's title with localized strings. For finished files,
 * share turns the item's URI into a local file on the IO dispatcher, wraps it in a FileProvider
 * URI and opens a chooser. Delete removes the DownloadManager entry and the file, then asks the
 * fragment to reload. For running downloads, cancel removes the entry and refreshes the list.
 * Coroutines run in the fragment's view lifecycle scope, so they stop when its view is destroyed.
 */
package app.selbevex.fb.activities.download

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.selbevex.fb.R
import app.download.model.DownloadItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A menuType of 0 requires fragment to be a DownloadedFilesFragment, and any other value requires
 * a DownloadingFragment; a mismatch fails at the cast.
 */
class DownloadMenuClickListener(
    private val fragment: Fragment,
    private val item: DownloadItem,
    private val menuType: Int,
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuType) {
            0 -> {
                val downloadedFragment = fragment as DownloadedFilesFragment
                // Titles are matched against the same strings the menu was built from, so a title
                // matching neither does nothing.
                when (menuItem.title) {
                    downloadedFragment.getString(R.string.share) -> {
                        val uriString = item.uriString ?: return true
                        // The application context is taken on the main thread before launching, so
                        // the IO block below never touches the fragment's activity.
                        val appContext = downloadedFragment.requireActivity().applicationContext
                        downloadedFragment.viewLifecycleOwner.lifecycleScope.launch {
                            val shared = try {
                                withContext(Dispatchers.IO) {
                                    // A URI that cannot be resolved, or a file that no longer
                                    // exists, yields null, which becomes the not-found toast
                                    // further down.
                                    val file = DownloadedFilesFragment
                                        .resolveFile(downloadedFragment, uriString)
                                        ?.takeIf(File::exists)
                                        ?: return@withContext null
                                    // The authority is the package name plus ".provider";
                                    // getUriForFile throws if no provider with that authority can
                                    // serve the file, and that lands in the catch below.
                                    val providerUri = FileProvider.getUriForFile(
                                        appContext,
                                        appContext.packageName + ".provider",
                                        file,
                                    )
                                    providerUri to if ((file.extension).equals("mp4", ignoreCase = true)) "video/*" else "image/*"
                                }
                            } catch (error: Exception) {
                                Toast.makeText(
                                    downloadedFragment.requireActivity(),
                                    downloadedFragment.getString(R.string.msg_cannot_share_file, error.message),
                                    Toast.LENGTH_SHORT,
                                ).show()
                                return@launch
                            }
                            try {
                                if (shared == null) {
                                    Toast.makeText(
                                        downloadedFragment.requireActivity(),
                                        R.string.msg_file_not_found,
                                        Toast.LENGTH_SHORT,
                                    ).show()
                                    return@launch
                                }
                                val intent = Intent(Intent.ACTION_SEND).apply {
                                    type = shared.second
                                    putExtra(Intent.EXTRA_STREAM, shared.first)
                                    // Without this flag the app receiving the share could not read
                                    // the content URI.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                downloadedFragment.startActivity(
                                    Intent.createChooser(intent, downloadedFragment.getString(R.string.share))
                                )
                            } catch (error: Exception) {
                                Toast.makeText(
                                    downloadedFragment.requireActivity(),
                                    downloadedFragment.getString(R.string.msg_cannot_share_file, error.message),
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        }
                    }
                    downloadedFragment.getString(R.string.delete) -> {
                        val appContext = downloadedFragment.requireActivity().applicationContext
                        downloadedFragment.viewLifecycleOwner.lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                val manager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                // Files found by scanning the disk carry negative ids, so only
                                // entries with a DownloadManager id of zero or above are removed
                                // there.
                                if (item.id >= 0L) manager.remove(item.id)
                                item.uriString?.let {
                                    // A failed file deletion is swallowed, so the list reload
                                    // below still runs.
                                    runCatching {
                                        DownloadedFilesFragment.resolveFile(downloadedFragment, it)
                                            ?.takeIf(File::exists)
                                            ?.delete()
                                    }
                                }
                            }
                            // Runs back on the main thread after the IO work finishes, so the
                            // reloaded list no longer contains the deleted file.
                            downloadedFragment.reloadFiles()
                        }
                    }
                }
            }
            else -> {
                val downloadingFragment = fragment as DownloadingFragment
                if (menuItem.title == downloadingFragment.getString(R.string.cancel)) {
                    val manager = downloadingFragment.requireActivity()
                        .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // The removal happens at once on the main thread; only the list refresh is
                    // launched in the view lifecycle scope.
                    manager.remove(item.id)
                    downloadingFragment.viewLifecycleOwner.lifecycleScope.launch {
                        DownloadListUpdater(downloadingFragment)()
                    }
                }
            }
        }
        // Every click is reported as handled, including titles that matched no action.
        return true
    }
}
