/*
 * A single-method callback, so a lambda can stand in for the host.
 */
package app.selbevex.fb.activities.home

import app.instagram.auth.InstagramSavedPost

/** Receives a tap on a post of the Instagram saved list (ContentAdapter mode 1). */
fun interface SavedPostsHost {
    fun open(post: InstagramSavedPost)
}
