/*
 * Holds one card's binding and its adapter, plus a Glide request manager bound to the card's root
 * view for thumbnail loads.
 */
package app.selbevex.fb.activities.library

import androidx.recyclerview.widget.RecyclerView
import app.selbevex.fb.databinding.ItemXLikesBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class LikesViewHolder(
    val owner: LikesAdapter,
    val binding: ItemXLikesBinding,
) : RecyclerView.ViewHolder(binding.root) {

    val requestManager: RequestManager =
        Glide.with(binding.root)
}
