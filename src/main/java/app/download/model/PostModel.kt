/*
 * Groups a post's media entries in a mutable list, empty by default.
 */
package app.download.model

data class PostModel(
        val mediaModels: ArrayList<MediaModel> = arrayListOf(),
)
