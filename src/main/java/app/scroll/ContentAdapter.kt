/*
 * Binds one of three row kinds to a RecyclerView, fixed by the constructor used: story tray
 * entries, saved posts or selectable media items. mode picks the layout in onCreateViewHolder, the
 * binding in onBindViewHolder and the list counted by getItemCount, so all three must agree. The
 * rows live in secondary for modes 0 and 1 and in primary for mode 2. Mode 0's list is a mutable
 * ArrayList refilled in place by setItems. Row clicks go to MultiClickListener or
 * MediaClickListener with the holder's owner.
 */
package app.scroll

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.selbevex.fb.R
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.selbevex.fb.activities.home.SavedPostsHost
import app.selbevex.fb.databinding.ItemInstagramSavedBinding
import app.selbevex.fb.databinding.ItemMediaBinding
import app.selbevex.fb.databinding.ItemStoryBinding

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

import java.util.ArrayList

import story.StoryHost
import app.download.model.StoryTrayEntry
import app.download.model.MediaModel
import app.instagram.auth.InstagramSavedPost
import gallery.MediaClickListener

/**
 * Adapter shared by three lists: stories (mode 0), saved posts (mode 1)
 * and selectable media (mode 2).
 */
class ContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Set once per constructor: 0 stories, 1 saved posts, 2 media, which every when below reaches
	 * through its else branch.
	 */
	@JvmField
	val mode: Int

	/**
	 * The host for modes 0 and 1, or the media list itself in mode 2.
	 */
	@JvmField
	val primary: Any

	/**
	 * The row list for modes 0 and 1, or the mode 2 listener; each cast below depends on mode to
	 * know which.
	 */
	@JvmField
	var secondary: Any

	constructor(host: StoryHost) : super() {
		mode = 0
		primary = host
		// Starts empty; setItems fills this same object later, so it must stay an ArrayList.
		secondary = ArrayList<StoryTrayEntry>()
	}

	constructor(host: SavedPostsHost) : super() {
		mode = 1
		primary = host
		secondary = emptyList<InstagramSavedPost>()
	}

	/**
	 * Mode 2 reads rows straight from mediaList at bind and count time.
	 */
	constructor(mediaList: ArrayList<MediaModel>, listener: () -> Unit) : super() {
		mode = 2
		primary = mediaList
		secondary = listener
	}

	/**
	 * viewType is ignored because one adapter only ever shows one row kind. Each branch looks up
	 * the required children in order, moving missingId forward before each lookup.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
		when (mode) {
			0 -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.item_story, parent, false)
				var missingId = R.id.iv_story
				val image = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.iv_story)
				if (image != null) {
					missingId = R.id.tv_story_name
					val name = ViewBindings.findChildViewById<TextView>(view, R.id.tv_story_name)
					if (name != null) {
						val layout = view as ConstraintLayout
						return StoryViewHolder(this, ItemStoryBinding(layout, image, name))
					}
				}
				// If iv_story is found but tv_story_name is not, missingId has already moved on,
				// so the message names tv_story_name.
				throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
			}
			1 -> {
				val view = LayoutInflater.from(parent.context)
					.inflate(R.layout.item_instagram_saved, parent, false)
				var missingId = R.id.saved_media_badge
				val badge = ViewBindings.findChildViewById<ImageView>(view, R.id.saved_media_badge)
				if (badge != null) {
					missingId = R.id.saved_thumbnail
					val thumbnail = ViewBindings.findChildViewById<ImageView>(view, R.id.saved_thumbnail)
					if (thumbnail != null) {
						val layout = view as ConstraintLayout
						return SavedPostViewHolder(this, ItemInstagramSavedBinding(layout, badge, thumbnail))
					}
				}
				throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
			}
			else -> {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
				var missingId = R.id.cb_select
				val checkBox = ViewBindings.findChildViewById<CheckBox>(view, R.id.cb_select)
				if (checkBox != null) {
					missingId = R.id.iv_media
					val mediaView = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_media)
					if (mediaView != null) {
						missingId = R.id.iv_video_icon
						val videoIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_video_icon)
						if (videoIcon != null) {
							val layout = view as ConstraintLayout
							return MediaViewHolder(this, ItemMediaBinding(layout, checkBox, mediaView, videoIcon))
						}
					}
				}
				throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
			}
		}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (mode) {
			0 -> {
				// A holder or row of another mode's type would throw ClassCastException here.
				holder as StoryViewHolder
				val story = (secondary as ArrayList<*>)[position] as StoryTrayEntry

				with(holder.binding) {
					name.text = story.name
					// Story clicks reach the holder's owner as action 0 with the story.
					root.setOnClickListener(
						MultiClickListener(
							holder.owner,
							0,
							story
						)
					)

					Glide.with(image)
						.load(story.imageUrl)
						.centerCrop()
						.into(image)
				}
			}
			1 -> {
				holder as SavedPostViewHolder
				val post = (secondary as List<*>)[position] as InstagramSavedPost
				val count = post.mediaCount

				with(holder.binding) {
					var caption = post.caption
					// A caption that is empty or only whitespace falls back to a generic label,
					// used as the thumbnail's content description.
					if (caption.isBlank()) {
						caption = root.context.getString(R.string.instagram_saved_post)
					}
					thumbnail.contentDescription = caption
					Glide.with(thumbnail)
						.load(post.thumbnailUrl)
						.into(thumbnail)

					// Badge marks videos and multi-item posts
					// Hidden only for a single-item post whose mediaType is not 2. For example,
					// type 1 with count 1 is hidden, and type 1 with count 3 is shown.
					mediaBadge.visibility = if (post.mediaType != 2 && count <= 1) View.GONE else View.VISIBLE
					// More than one item wins over video: type 2 with count 4 gets the multiple
					// icon and "4" in its description, while count 1 gets the video icon.
					mediaBadge.setImageResource(if (count > 1) R.drawable.ic_saved_multiple else R.drawable.ic_saved_video)
					mediaBadge.contentDescription = if (count > 1)
						mediaBadge.context.getString(R.string.instagram_saved_media_count, count)
					else
						mediaBadge.context.getString(R.string.instagram_saved_video)
					// Saved post clicks use action 3 with the post.
					root.setOnClickListener(
						MultiClickListener(
							holder.owner,
							3,
							post
						)
					)
				}
			}
			else -> {
				holder as MediaViewHolder
				val media = (primary as List<*>)[position] as MediaModel
				val videoUrl = media.videoUrl

				with(holder.binding) {
					val context = root.context
					Glide.with(context)
						.load(media.imageUrl ?: videoUrl)
						.into(this.media)
					// The icon follows videoUrl alone, whichever URL was loaded above.
					videoIcon.visibility = if (videoUrl != null) View.VISIBLE else View.GONE
					// Set on every bind because a recycled row keeps the previous item's check
					// state.
					select.isChecked = media.isSelected
					root.setOnClickListener(
						MediaClickListener(
							media,
							holder,
							holder.owner
						)
					)
				}
			}
		}
	}

	// The story list of mode 0.
	@Suppress("UNCHECKED_CAST")
	val items: ArrayList<StoryTrayEntry>
		get() = secondary as ArrayList<StoryTrayEntry>

	/**
	 * Mode 0 only. Clears and refills the same list so items keeps pointing at it, then redraws
	 * every row.
	 */
	@Suppress("UNCHECKED_CAST")
	fun setItems(newItems: List<StoryTrayEntry>) {
		val items = secondary as ArrayList<StoryTrayEntry>
		items.clear()
		items.addAll(newItems)
		notifyDataSetChanged()
	}

	/**
	 * Counts the same list that onBindViewHolder indexes for each mode.
	 */
	override fun getItemCount(): Int =
		when (mode) {
			0 -> (secondary as ArrayList<*>).size
			1 -> (secondary as List<*>).size
			else -> (primary as List<*>).size
		}

	companion object {
		/**
		 * Uses id when it is non-empty; otherwise joins name and imageUrl with '|', so name "ann"
		 * and url "u" give "ann|u".
		 */
		@JvmStatic
		fun storyKey(
			story: StoryTrayEntry,
		): String
		= story.id.takeIf {
			it.isNotEmpty()
		} ?: (story.name + '|' + story.imageUrl)
	}
}
