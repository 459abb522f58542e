/*
 * Shows the list of active downloads. onCreateView inflates the layout and builds the binding by
 * hand, and onViewCreated gives the RecyclerView a fresh MediaAdapter. refreshTask runs on a
 * main-looper Handler: it is posted in onResume and removed in onPause and onDestroyView. The
 * binding is non-null only between onCreateView and onDestroyView, so any code using binding!!,
 * such as DownloadListUpdater, must run inside that window.
 */
package app.selbevex.fb.activities.download

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.R
import binding.DownloadingBinding

class DownloadingFragment : Fragment() {

    var binding: DownloadingBinding? = null
    /**
     * Set in setupRecyclerView, so reading it before onViewCreated throws.
     */
    lateinit var adapter: MediaAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_downloading, container, false)
        // missingId tracks the view being looked up, so the exception names the first missing one.
        var missingId = R.id.rv_downloading
        val rvDownloading = ViewBindings.findChildViewById<RecyclerView>(view, missingId)
        if (rvDownloading != null) {
            missingId = R.id.tv_empty
            val tvEmpty = ViewBindings.findChildViewById<TextView>(view, missingId)
            if (tvEmpty != null) {
                // The cast requires the layout's root to be a ConstraintLayout.
                val root = view as ConstraintLayout
                binding = DownloadingBinding(root, rvDownloading, tvEmpty)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refreshTask)
    }

    override fun onResume() {
        super.onResume()
        // Posting here runs a refresh soon after each resume.
        handler.post(refreshTask)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(refreshTask)
        // The adapter is detached first, while the binding still exists, because binding!! would
        // throw after the next line.
        binding!!.rvDownloading.adapter = null
        binding = null
    }

    /**
     * Both are created with the fragment, not with the view, so one refreshTask serves every view
     * the fragment creates.
     */
    val handler = Handler(Looper.getMainLooper())
    val refreshTask = DownloadRefreshTask(this)

    private fun setupRecyclerView() {
        adapter = MediaAdapter(
            MultiFunction(0),
            DownloadAction(1, this)
        )
        binding!!.rvDownloading.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvDownloading.adapter = adapter
        binding!!.tvEmpty.text = getString(R.string.no_active_downloads)
    }
}
