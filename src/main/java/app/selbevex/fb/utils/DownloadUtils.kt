/*
 * Starts media downloads in two ways: plain files go to the system DownloadManager with a cleaned
 * file name, a MIME type and request headers, while HLS streams are re-encoded to MP4 in the cache
 * directory by a Media3 Transformer. The HLS path keeps its state in this object. A counter gives
 * each export an id, and hlsProgressMap holds each running export's percent or null. One snackbar
 * shows their combined progress through updateHlsProgress. startHlsExport first moves itself to
 * the main thread, so the counter, the map and the snackbar are changed there. When an export
 * completes, the listener hands the file to FileCacheHandler; when it fails or cannot start, the
 * code deletes the output file and calls cancelHlsTask.
 */
package app.selbevex.fb.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Clock
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultAssetLoaderFactory
import androidx.media3.transformer.DefaultDecoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import app.selbevex.fb.R
import com.google.android.material.snackbar.Snackbar
import downloads.FileCacheHandler
import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

object DownloadUtils {
    /**
     * Shared by all HLS exports; the first export with a live activity creates it, and
     * updateHlsProgress clears it once the progress map is empty.
     */
    var hlsProgressSnackbar: Snackbar? = null
    /**
     * Only incremented in startHlsExport after the switch to the main thread, so every export id
     * is unique for the life of the process.
     */
    var hlsExportCounter = 0
    /**
     * Keyed by export id; a null value means no percent is known yet, which forces the
     * indeterminate message. LinkedHashMap keeps insertion order but is not synchronized.
     */
    val hlsProgressMap = LinkedHashMap<Int, Int?>()
    val mainHandler = Handler(Looper.getMainLooper())
    val hlsExecutor = Executors.newSingleThreadExecutor(DownloadThreadFactory())
    /**
     * Synchronized because downloadMedia does not switch threads before adding to it; it holds
     * every id that DownloadManager.enqueue returned.
     */
    val activeDownloadIds: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf<Long>())

    fun detectPlatform(url: String): String {
        val host = Uri.parse(url).host.orEmpty().lowercase(Locale.ROOT)
        return when {
            host == "v.redd.it" || host.endsWith(".redd.it") -> "Reddit"
            host == "pin.it" || host.endsWith(".pinterest.com") || host.endsWith(".pinimg.com") -> "Pinterest"
            else -> "SociKeep"
        }
    }

    fun downloadMedia(
        context: Context,
        url: String,
        headers: Map<String, String>,
        ext: String
    ) {
        // Any failure, including the IllegalArgumentException below, becomes a toast posted to the
        // main thread and is not thrown to the caller.
        try {
            if (!isValidMediaUrl(url)) throw IllegalArgumentException("Invalid media URL")
            val sanitizedUrl = url.trim()
            val uri = Uri.parse(sanitizedUrl)
            // An Instagram CDN URL whose stp query parameter contains dst-jpg is saved as jpg,
            // whatever ext the caller passed.
            val isJpgCdn = uri.host.orEmpty().endsWith(".cdninstagram.com", ignoreCase = true) &&
                    (uri.getQueryParameter("stp").orEmpty().contains("dst-jpg", ignoreCase = true))
            val effectiveExt = if (isJpgCdn) "jpg" else ext
            // Characters other than letters, digits, dot, underscore and dash become underscores,
            // so "my clip.mp4" becomes "my_clip.mp4".
            var originalName = uri.lastPathSegment.orEmpty()
                .substringBefore("?")
                .replace(Regex("[^A-Za-z0-9._-]"), "_")
            val nameExt = originalName.substringAfterLast('.', "")

            // A name counts as having an extension only if the text after its last dot is 2 to 5
            // letters or digits; "clip" has no dot, gives an empty string and fails.
            val isShortExt = nameExt.matches(Regex("[A-Za-z0-9]{2,5}"))
            val forceMp4 = (Uri.parse(url).host == "v.redd.it" && ext.equals("mp4", true))
            // Branches are tried in order, so a v.redd.it mp4 always gets a fresh timestamped name
            // even if its path had an extension. A name with a short extension that matches
            // neither of the first two cases keeps its cleaned name.
            when {
                forceMp4 -> {
                    originalName = "Reddit_${System.currentTimeMillis()}.mp4"
                }
                isShortExt && isJpgCdn -> {
                    originalName = originalName.substringBeforeLast('.') + ".jpg"
                }
                !isShortExt -> {
                    val safeExt = effectiveExt.trim()
                        .trimStart('.')
                        .takeIf { it.matches(Regex("[A-Za-z0-9]{2,5}")) }
                    // Example: an ext of " .MP4" trims to "MP4" and gives media_<millis>.MP4. An
                    // ext of "" or "mpeg4x" fails the pattern, so the name gets no extension.
                    originalName = "media_${System.currentTimeMillis()}${safeExt?.let { ".$it" } ?: ""}"
                }
            }

            // Files are saved under Download/SociKeep on shared storage, and the system
            // notification stays visible after the download completes.
            val requestBuilder = DownloadManager.Request(uri)
                .setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
                )
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(originalName)
                .setDescription(context.getString(R.string.app_name))
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "SociKeep/$originalName"
                )

            // The MIME type follows effectiveExt, not the file name's extension; any other
            // extension leaves the MIME type unset.
            when (effectiveExt.lowercase(Locale.ROOT)) {
                "gif" -> requestBuilder.setMimeType("image/gif")
                "jpg", "jpeg" -> requestBuilder.setMimeType("image/jpeg")
                "png" -> requestBuilder.setMimeType("image/png")
                "webp" -> requestBuilder.setMimeType("image/webp")
                "mp4" -> requestBuilder.setMimeType("video/mp4")
            }

            // A header pair with a blank name or a blank value is skipped, not sent.
            headers.forEach { (name, value) ->
                if (!name.isBlank() && !value.isBlank()) requestBuilder.addRequestHeader(name, value)
            }

            val downloadId = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(requestBuilder)
            activeDownloadIds.add(downloadId)
            mainHandler.post { Toast.makeText(context, R.string.download_complete, Toast.LENGTH_LONG).show() }
        } catch (e: Exception) {
            mainHandler.post { Toast.makeText(context, e.localizedMessage ?: context.getString(R.string.download_failed), Toast.LENGTH_LONG).show() }
        }
    }

    fun isValidMediaUrl(url: String?): Boolean {
        if (url == null || url.isBlank() || url.equals("null", true)) return false
        val scheme = Uri.parse(url.trim()).scheme
        return scheme == "http" || scheme == "https"
    }

    fun startHlsExport(context: Context, url: String, headers: Map<String, String>, activity: Activity?) {
        // Re-posting keeps every change to the counter, the progress map and the snackbar on the
        // main thread, and the Transformer is also built there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { startHlsExport(context, url, headers, activity) }
            return
        }
        val exportId = ++hlsExportCounter

        // The listener and finishExport are created before the progress runnable exists; this
        // holder lets them see the runnable once it is set, and it still holds null if start
        // throws.
        val currentProgressTask = Ref.ObjectRef<Runnable?>()
        // The millisecond time together with the export id keeps apart the names of exports
        // started in the same millisecond.
        val outFile = File(context.cacheDir, "socikeep_hls_${System.currentTimeMillis()}_${exportId}.mp4")

        // Stops progress polling and drops this export from the progress snackbar.
        fun finishExport() {
            cancelHlsTask(currentProgressTask, exportId, context)
        }

        val mediaItem = MediaItem.Builder()
            .setUri(url)
            .setMimeType("application/x-mpegURL")
            .build()
        // The caller's headers are sent with every request this factory makes, and cross-protocol
        // redirects, such as https to http, are followed.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setDefaultRequestProperties(headers)
            .setAllowCrossProtocolRedirects(true)
        val mediaSourceFactory = DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory)
        val assetLoaderFactory = DefaultAssetLoaderFactory(
            context,
            DefaultDecoderFactory.Builder(context).build(),
            Clock.DEFAULT,
            mediaSourceFactory
        )

        val listener = object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                // The export only fills the cache; FileCacheHandler moves it into Download/SociKeep.
                FileCacheHandler().onResult(DownloadTask(context, outFile, url, activity, currentProgressTask, exportId))
            }

            override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                finishExport()
                outFile.delete()
                Log.e("DownloadUtils", "HLS export failed", exportException)
                Toast.makeText(context, R.string.hls_export_failed, Toast.LENGTH_LONG).show()
            }
        }

        val transformer = Transformer.Builder(context)
            .setAssetLoaderFactory(assetLoaderFactory)
            .addListener(listener)
            .build()

        try {
            // The map entry and the snackbar are set up only after start returns, so a failed
            // start adds nothing to them.
            transformer.start(EditedMediaItem.Builder(mediaItem).build(), outFile.absolutePath)

            hlsProgressMap[exportId] = null
            // One snackbar serves all exports, and later exports reuse it. Without a live activity
            // none is created, and updateHlsProgress then returns early.
            if (hlsProgressSnackbar == null && activity != null && !activity.isFinishing && !activity.isDestroyed) {
                hlsProgressSnackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.msg_hls_started, Snackbar.LENGTH_INDEFINITE)
                hlsProgressSnackbar?.show()
            }
            updateHlsProgress(context)

            // Stored in the holder before it is posted, so cancelHlsTask and the completion task
            // can reach it.
            val progressTask = HlsProgressRunnable(exportId, transformer, ProgressHolder(), context)
            currentProgressTask.element = progressTask
            mainHandler.post(progressTask)
            Toast.makeText(context, R.string.msg_hls_started, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            // On a failed start the output file is deleted, and cancelHlsTask runs while the
            // holder may still be empty.
            Log.e("DownloadUtils", "Could not start HLS export", e)
            outFile.delete()
            finishExport()
            mainHandler.post {Toast.makeText(context, e.localizedMessage ?: context.getString(R.string.hls_export_failed), Toast.LENGTH_LONG).show() }
        }
    }

    /**
     * Example: {1: null, 2: 40} shows the indeterminate text with a count of 2; {1: 30, 2: 50}
     * shows a count of 2 and an average of 40; an empty map dismisses and clears the snackbar.
     */
    fun updateHlsProgress(context: Context) {
        val snackbar = hlsProgressSnackbar ?: return
        if (hlsProgressMap.isEmpty()) {
            snackbar.dismiss()
            hlsProgressSnackbar = null
            return
        }
        val progresses = hlsProgressMap.values.filter { it != null }.map { it!! }
        val hasIndeterminate = progresses.isEmpty() || hlsProgressMap.values.any { it == null }

        val message = if (hasIndeterminate) {
            context.getString(R.string.msg_hls_progress_indeterminate, hlsProgressMap.values.size)
        } else {
            // average() returns a Double and toInt() truncates it, so 33.7 is shown as 33.
            val avgProgress = progresses.average().toInt()
            context.getString(R.string.msg_hls_progress, hlsProgressMap.values.size, avgProgress)
        }

        snackbar.setText(message)
    }
}
