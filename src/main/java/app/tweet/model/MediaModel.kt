/*
 * Holds one media item as its MediaType, an image URL and a nullable video URL, as one
 * Serializable value.
 */
package app.tweet.model

import java.io.Serializable

data class MediaModel(val type: MediaType, val imageUrl: String, val videoUrl: String?):
    Serializable
