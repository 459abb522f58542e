package app.scroll

import androidx.recyclerview.widget.RecyclerView
import app.selbevex.fb.databinding.ItemInstagramSavedBinding
import app.selbevex.fb.databinding.ItemMediaBinding
import app.selbevex.fb.databinding.ItemStoryBinding

/** A story row of a [ContentAdapter] in mode 0. */
class StoryViewHolder(val owner: ContentAdapter, val binding: ItemStoryBinding) :
    RecyclerView.ViewHolder(binding.root)

/** A saved post row of a [ContentAdapter] in mode 1. */
class SavedPostViewHolder(val owner: ContentAdapter, val binding: ItemInstagramSavedBinding) :
    RecyclerView.ViewHolder(binding.root)

/** A selectable media row of a [ContentAdapter] in mode 2. */
class MediaViewHolder(val owner: ContentAdapter, val binding: ItemMediaBinding) :
    RecyclerView.ViewHolder(binding.root)
