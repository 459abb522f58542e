/*
 * Each constant keeps X's type name, returned by typeName(); isVideo is true for VIDEO and
 * ANIMATED_GIF and false for PHOTO and UNKNOWN.
 */
package app.tweet.model

/**
 * The media kinds of an X post, by the "type" name X gives them. Animated GIFs are served as mp4
 * video, so they count as video.
 */
enum class MediaType(private val typeName: String) {
    PHOTO("photo"),
    VIDEO("video"),
    ANIMATED_GIF("animated_gif"),
    UNKNOWN("unknown");

    fun typeName(): String = typeName

    fun isVideo(): Boolean = this == VIDEO || this == ANIMATED_GIF
}
