/*
 * Single-method interface, so a Kotlin lambda can serve as the story tap handler.
 */
package story

import app.download.model.StoryTrayEntry

/** Receives a tap on a story of a stories list (ContentAdapter mode 0). */
fun interface StoryHost {
    fun dispatch(story: StoryTrayEntry)
}
