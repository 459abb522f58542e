/*
 * Each constant pairs the origins the hook script is registered for with a regex that a request's
 * path must match to be reported.
 */
package app.network

/** Which site's API traffic the network hook forwards. */
enum class HookTarget(val origins: Set<String>, val apiPathPattern: String) {
    FACEBOOK(
        setOf("https://www.facebook.com", "https://web.facebook.com", "https://m.facebook.com"),
        "^/api/graphql/?$"
    ),
    INSTAGRAM(
        setOf("https://www.instagram.com"),
        "^/(api/graphql/?|graphql/query/?|api/v1/.*)$"
    ),
    X(
        setOf("https://x.com", "https://twitter.com"),
        "^/(i/api/)?graphql/.*$"
    )
}
