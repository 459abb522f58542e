package app.download.model

/** One entry of a stories tray: the account's id, its name and its picture. */
data class StoryTrayEntry(
    val id: String,
    val name: String,
    val imageUrl: String,
)
