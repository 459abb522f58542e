/*
 * Maps each accepted platform to its handler object; a platform missing from the map gets null
 * from a lookup.
 */
package handlers

import platforms.Platform

/** The link handler of each platform Home's "find" accepts. */
object HandlerRegistry {
    val handlers: Map<Platform, LinkHandler> = mapOf(
        Platform.FACEBOOK to FacebookHandler,
        Platform.INSTAGRAM to InstagramHandler,
        Platform.X to XHandler,
        Platform.TIKTOK to TikTokHandler,
        Platform.REDDIT to RedditHandler,
        Platform.PINTEREST to PinterestHandler,
        Platform.THREADS to ThreadsHandler,
    )
}
