package threads

/** The Threads page holds no post for the link. */
class PostNotFoundException(message: String? = null) : Exception(message)

/** The Threads post was found, but not all of its media could be read. */
class MediaIncompleteException(message: String? = null) : Exception(message)
