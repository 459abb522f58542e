/*
 * Bottom sheet that lets the user choose media items from a post and download them. onCreate
 * rebuilds the items from parallel arrays in the arguments. onCreateView inflates the layout and
 * builds the binding by hand. onViewCreated sets up a grid and the two buttons. updateButtons sets
 * the button labels from the current selection, and the labels change only when it is called.
 */
package mediaselector

import app.scroll.ContentAdapter
import app.scroll.DispatchAction
import app.scroll.MultiClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.ClickDispatcher
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.BottomSheetMediaSelectorBinding
import app.download.model.MediaModel
import app.download.model.PostModel

class MediaSelectorDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The !! uses below assume the view
     * currently exists.
     */
    var binding: BottomSheetMediaSelectorBinding? = null
    /**
     * Assigned in onCreate, so it must not be read before that runs.
     */
    lateinit var postModel: PostModel

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding views that have been destroyed.
        binding = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val mediaModels = postModel.mediaModels
        val adapter = ContentAdapter(mediaModels, DispatchAction(3, this))
        val rvMedia = binding!!.rvMedia
        // Shows three items per row.
        rvMedia.layoutManager = GridLayoutManager(requireContext(), 3)
        binding!!.rvMedia.adapter = adapter
        // Select all is hidden when the post has no media.
        binding!!.btnSelectAll.visibility = if (postModel.mediaModels.isNotEmpty()) View.VISIBLE else View.GONE
        binding!!.btnSelectAll.setOnClickListener(MultiClickListener(this, 8, adapter))
        binding!!.btnDownload.setOnClickListener(ClickDispatcher(7, this))
        updateButtons()
    }

    fun updateButtons() {
        val models = postModel.mediaModels
        val count = models.count { it.isSelected }
        val size = models.size
        // Deselect all appears only when there is at least one item and every item is selected.
        // With 3 of 3 selected it reads deselect all; with 2 of 3 it reads select all.
        binding!!.btnSelectAll.setText(if (size > 0 && count == size) R.string.deselect_all else R.string.select_all)
        // With 2 items selected the label is built with the count 2. With none selected, the
        // generic label is shown.
        binding!!.btnDownload.setText(if (count > 0) getString(R.string.download_count, count) else getString(R.string.download_selected))
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialog)
        // requireArguments throws if the dialog was created without arguments.
        val args = requireArguments()
        val ids = args.getStringArray("ids") ?: emptyArray()
        val imageUrls = args.getStringArray("image_urls") ?: emptyArray()
        val videoUrls = args.getStringArray("video_urls") ?: emptyArray()
        // A missing selection array leaves every item unselected.
        val selectedArray = args.getBooleanArray("selected") ?: BooleanArray(ids.size)
        val cookiesArray = args.getStringArray("cookies") ?: emptyArray()
        val referersArray = args.getStringArray("referers") ?: emptyArray()
        
        // The arrays may differ in length, and the longest one sets the item count. With 3 ids and
        // 2 video URLs, the third item's videoUrl is null.
        val count = maxOf(ids.size, imageUrls.size, videoUrls.size, selectedArray.size, cookiesArray.size, referersArray.size)
        val models = ArrayList<MediaModel>(count)
        
        for (i in 0 until count) {
            // Empty strings are stored as null, just like missing entries.
            val id = ids.getOrNull(i).takeUnless { it.isNullOrEmpty() }
            val imageUrl = imageUrls.getOrNull(i).takeUnless { it.isNullOrEmpty() }
            val videoUrl = videoUrls.getOrNull(i).takeUnless { it.isNullOrEmpty() }
            // Only non-blank cookie and referer values become headers, so an item's map may be
            // empty.
            val headers = buildMap<String, String>(8) {
                cookiesArray.getOrNull(i)?.takeIf { !it.isBlank() }?.let { put("Cookie", it) }
                referersArray.getOrNull(i)?.takeIf { !it.isBlank() }?.let { put("Referer", it) }
            }
            
            val selected = if (i in selectedArray.indices) selectedArray[i] else false
            models.add(MediaModel(id, imageUrl, videoUrl, headers, selected))
        }
        postModel = PostModel(models)
    }

    /**
     * Each required child is looked up by ID. A missing view throws a NullPointerException naming
     * that ID, checked in the order download, select all, list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.bottom_sheet_media_selector, container, false)
        val btnDownload = ViewBindings.findChildViewById<Button>(root, R.id.btn_download)
        if (btnDownload != null) {
            val btnSelectAll = ViewBindings.findChildViewById<TextView>(root, R.id.btn_select_all)
            if (btnSelectAll != null) {
                val rvMedia = ViewBindings.findChildViewById<RecyclerView>(root, R.id.rv_media)
                if (rvMedia != null) {
                    binding = BottomSheetMediaSelectorBinding(root as LinearLayout, btnDownload, btnSelectAll, rvMedia)
                    return root
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.rv_media))
            }
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.btn_select_all))
        }
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.btn_download))
    }
}
