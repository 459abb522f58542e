/*
 * Names each source platform; the handlers pass one to SocialWebViewFetcher and to
 * toResolveResult.
 */
package platforms

/**
 * The platforms a pasted link can come from. The same choice keys session cookies, login pages and
 * the link handlers; MultiTypeHandler.resolveSocialPlatform picks it from a link.
 */
enum class Platform {
    FACEBOOK,
    INSTAGRAM,
    TIKTOK,
    PINTEREST,
    X,
    REDDIT,
    THREADS
}
