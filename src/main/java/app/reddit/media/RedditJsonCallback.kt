/*
 * Non-2xx codes, unreadable bodies and posts without media are all turned into exceptions, so one
 * catch sends them down the same error path as network failures.
 */
package app.reddit.media

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONTokener

/**
 * Reads the post's comments JSON: parses the media, fills in missing video posters and delivers.
 * Any failure goes to deliverError, which tries the rendered page instead.
 */
class RedditJsonCallback(private val loader: RedditMediaLoader) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        RedditMediaLoader.deliverError(loader, e)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // use closes the response once the body is read, even when the status check throws. A
            // null body becomes empty text, which JSONTokener then rejects.
            val body = response.use {
                if (!it.isSuccessful) throw IOException("Reddit returned code ${it.code}")
                it.body?.string().orEmpty()
            }
            val media = RedditMedia.parseMedia(JSONTokener(body).nextValue(), loader.url)
                ?: throw IOException("No media found in Reddit post JSON")
            loader.media = media
            RedditMediaLoader.fillMissingPosters(loader)
            loader.lastException = null
            loader.deliverResult()
        } catch (e: Exception) {
            RedditMediaLoader.deliverError(loader, e)
        }
    }
}
