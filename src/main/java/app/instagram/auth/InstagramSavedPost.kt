/*
 * Holds one saved post's display data; pageUrl is its only behaviour.
 */
package app.instagram.auth

/**
 * One saved Instagram post as the saved list shows it. [mediaType] is Instagram's media_type
 * (1 image, 2 video, 8 carousel); [mediaCount] the number of items.
 */
data class InstagramSavedPost(
    val id: String,
    val code: String,
    val caption: String,
    val thumbnailUrl: String,
    val videoUrl: String?,
    val mediaType: Int,
    val mediaCount: Int,
) {
    /**
     * The address depends on code alone, inserted as is; id plays no part.
     */
    fun pageUrl(): String = "https://www.instagram.com/p/$code/"
}
