package exceptions

/** The page is only a pointer to another post, at [url], which holds the media. */
class RedirectException(val url: String) : Exception("Redirect to $url")
