/*
 * Holds one saved post's fields and collections, and decides whether it lacks media.
 */
package app.facebook.saved

data class FacebookSavedPost(
    val id: String,
    val savableId: String?,
    val title: String,
    val thumbnail: String?,
    val url: String,
    val author: String,
    val category: String,
    val isVideo: Boolean,
    val attributes: ArrayList<Any>,
    val collections: ArrayList<FacebookSavedCollection>
) {
    /**
     * A non-video post is text-only when its category is "POST", or when its thumbnail is blank
     * and its category is not "POST_WITH_PHOTO".
     */
    fun isTextOnly(): Boolean =
        !isVideo && (category == "POST" || category != "POST_WITH_PHOTO" && thumbnail.isNullOrBlank())
}
