/*
 * Pairs nullable tweet text with a list of MediaModel items in one Serializable value.
 */
package app.tweet.model

import java.io.Serializable

data class TweetModel(val text: String?, val mediaModels: List<MediaModel>): Serializable
