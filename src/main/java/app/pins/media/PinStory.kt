package app.pins.media

import app.download.model.MediaModel

/** One pin found in the page's relay data, with its media; story pins are preferred. */
data class PinStory(val media: List<MediaModel>, val isStoryPin: Boolean)
