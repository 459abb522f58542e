package app.drarania

import app.tweet.model.MediaModel

/** One liked or bookmarked X post as the Library list shows it. */
data class LibraryItem(
    val id: String,
    val text: String,
    val media: List<MediaModel>,
    val url: String,
)
