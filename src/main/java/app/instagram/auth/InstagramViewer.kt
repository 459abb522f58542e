package app.instagram.auth

/** The signed-in Instagram account as the home page reports it. */
data class InstagramViewer(
    val id: String,
    val username: String,
)
