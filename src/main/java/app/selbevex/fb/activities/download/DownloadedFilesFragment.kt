/*
 * Lists media files found in two fixed subfolders of the public Downloads directory and offers
 * preview, share and delete for each. onCreateView builds the view binding by hand. onViewCreated
 * wires a MediaAdapter whose first callback starts an OpenDownloadPreviewJob and whose second
 * opens the popup menu. reloadFiles scans the disk on the IO dispatcher and pushes the items,
 * newest first, to the adapter; it runs on view creation, on every resume and after a delete.
 * resolveFile turns a stored URI string back into a File and is shared with the menu listener and
 * the preview job.
 */
package app.selbevex.fb.activities.download

import android.app.DownloadManager
import android.content.ContentResolver
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.R
import binding.DownloadedFilesBinding
import app.download.model.DownloadItem
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadedFilesFragment : Fragment() {
    /**
     * Set only between onCreateView and onDestroyView; coroutines in the view lifecycle scope are
     * cancelled when that view is destroyed.
     */
    private var binding: DownloadedFilesBinding? = null
    private lateinit var adapter: MediaAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_downloaded, container, false)
        // Id of the first required child view that is missing
        var missingId = R.id.rv_downloaded
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_downloaded)
        if (recyclerView != null) {
            // The recycler view was found, so the empty-state text becomes the id to report if it
            // is missing.
            missingId = R.id.tv_empty
            val emptyView = ViewBindings.findChildViewById<TextView>(view, R.id.tv_empty)
            if (emptyView != null) {
                val root = view as ConstraintLayout
                binding = DownloadedFilesBinding(root, recyclerView, emptyView)
                return root
            }
        }
        // Reached when either child view is absent; the message names whichever id failed first.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Items without a URI string ignore both clicks and menu requests.
        adapter = MediaAdapter(
            { item -> (item as DownloadItem).uriString?.let { previewFile(item, it) } },
            { anchor, item -> item.uriString?.let { showMenu(anchor, item, it) } },
        )
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding!!.recyclerView.adapter = adapter
        binding!!.emptyView.text = getString(R.string.no_downloaded_files)
        reloadFiles()
    }

    override fun onResume() {
        super.onResume()
        reloadFiles()
    }

    override fun onDestroyView() {
        binding!!.recyclerView.adapter = null
        binding = null
        super.onDestroyView()
    }

    fun reloadFiles() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each file becomes a finished item whose id is -abs(path hash) - 1. A hash of 42
            // gives -43 and a hash of 0 gives -1. Because abs works on a Long, Int.MIN_VALUE
            // cannot overflow, so every id is at most -1.
            val items = withContext(Dispatchers.IO) {
                val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // A folder that doesn't exist or can't be listed makes listFiles return null and
                // adds nothing; only regular files are kept, not subfolders.
                listOf("SociKeep", "FbSaver")
                    .flatMap { dirName -> File(baseDir, dirName).listFiles { file -> file.isFile }?.toList().orEmpty() }
                    .map { file ->
                        DownloadItem(
                            // Files found on disk get negative ids
                            id = -abs(file.absolutePath.hashCode().toLong()) - 1L,
                            fileName = file.name,
                            uriString = file.toUri().toString(),
                            status = DownloadManager.STATUS_SUCCESSFUL,
                            totalSize = file.length(),
                            downloadedSize = file.length(),
                            timestamp = file.lastModified(),
                        )
                    }
                    .sortedByDescending { it.timestamp }
            }
            adapter.updateItems(items)
            // The empty-state text shows only when neither folder yields a file.
            binding!!.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun previewFile(item: DownloadItem, uriString: String) {
        // The open call is launched in the view lifecycle scope, so a lookup still in flight is
        // cancelled if the view goes away.
        OpenDownloadPreviewJob(this, item, uriString).apply {
            viewLifecycleOwner.lifecycleScope.launch {
                open()
            }
        }
    }

    private fun showMenu(anchor: View, item: DownloadItem, uriString: String) {
        PopupMenu(requireContext(), anchor).apply {
            menu.add(getString(R.string.share))
            menu.add(getString(R.string.delete))
            // Menu type 0 tells the listener that this fragment is the finished-files list.
            setOnMenuItemClickListener(
                DownloadMenuClickListener(this@DownloadedFilesFragment, item, 0),
            )
            show()
        }
    }

    companion object {
        @JvmStatic
        fun resolveFile(fragment: DownloadedFilesFragment, uriString: String): File? {
            // A bare path with no scheme is used as is, and a file: URI gives its path. Any other
            // scheme, such as content:, or a parse error gives null, so such items cannot be
            // previewed, shared or deleted from disk.
            return try {
                val uri = uriString.toUri()
                when (uri.scheme) {
                    null -> File(uriString)
                    ContentResolver.SCHEME_FILE -> uri.path?.let(::File)
                    else -> null
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}
