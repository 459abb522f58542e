package app.selbevex.fb.activities.library

import androidx.recyclerview.widget.RecyclerView
import savedui.SavedPostBinding

/** A Facebook saved post row (item_facebook_saved) of the saved list's adapter (MediaAdapter mode 1). */
class SavedTextHolder(
    val adapter: RecyclerView.Adapter<*>,
    val binding: SavedPostBinding,
) : RecyclerView.ViewHolder(binding.root)
