/*
 * Starts downloads for a batch of media items, each paired with the URL to fetch. For each pair it
 * picks a file extension. HLS playlists go either to an export call or, when direct candidates are
 * found, to a probe task on the shared HLS executor. Every other URL goes to a download task on
 * that same executor.
 */
package mediaselector

import android.app.Activity
import android.content.Context
import androidx.media3.exoplayer.o0_2
import app.selbevex.fb.activities.library.TaskRunnable
import app.selbevex.fb.utils.DownloadUtils
import androidx.appcompat.app.AppCompatActivity
import hls.HlsLookup
import java.util.ArrayList
import app.download.model.MediaModel

class MediaDownloadTask(val activity: AppCompatActivity, val context: Context, val items: ArrayList<Pair<MediaModel, String>>)  : () -> Any {

    override fun invoke(): Any {
        // Once the activity is finishing or destroyed, the plain context is used instead.
        val usableContext = if (activity.isFinishing || activity.isDestroyed) context else activity
        items.forEach { (media, url) ->
            val ext = when {
                // A URL equal to the item's video URL always gets mp4. Any other URL takes its
                // extension from the path with query and fragment removed, so "a/b.PNG?s=1" gives
                // "png". A result that is not 2 to 5 lowercase letters or digits falls back to
                // jpg.
                url == media.videoUrl -> "mp4"
                else -> url.substringBefore('?').substringBefore('#').substringAfterLast('.', "").lowercase().takeIf { Regex("[a-z0-9]{2,5}").matches(it) }
            } ?: "jpg"

            val applicationContext = usableContext.applicationContext
            // The query is ignored and case does not matter, so "list.M3U8?t=1" counts as a
            // playlist.
            if (url.substringBefore('?').endsWith(".m3u8", true)) {
                // HLS playlist
                val directCandidates = HlsLookup.lookup(url)
                // An Activity is passed only while usableContext still is one.
                if (directCandidates.isEmpty()) {
                    DownloadUtils.startHlsExport(applicationContext, url, media.requestHeaders, if (usableContext is Activity) usableContext else null)
                } else {
                    // The probe task takes the candidates one per line and downloads the first that answers.
                    DownloadUtils.hlsExecutor.execute(o0_2(directCandidates.joinToString("\n"), media.requestHeaders, applicationContext, 3))
                }
            } else {
                DownloadUtils.hlsExecutor.execute(TaskRunnable(applicationContext, url, media.requestHeaders, ext, 2))
            }
        }
        return Unit
    }
}
