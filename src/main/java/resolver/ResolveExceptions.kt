package resolver

// Not IOExceptions: Home reports a Pinterest IOException as a network failure before these.

/** The post exists but its owner restricts who may see it. */
class AccessRestrictedException(message: String? = null) : Exception(message)

/** The post is gone or cannot be shown. */
class UnavailableException(message: String? = null) : Exception(message)

/** The page loaded but holds no media to save. */
class MediaNotFoundException(message: String? = null) : Exception(message)
