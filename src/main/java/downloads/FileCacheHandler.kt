package downloads

import app.selbevex.fb.utils.DownloadTask
import app.selbevex.fb.utils.DownloadUtils
import app.selbevex.fb.utils.MediaSaveTask

/** Takes a finished HLS export from DownloadUtils.startHlsExport and saves it off the main thread. */
class FileCacheHandler {

    fun onResult(result: Any?) {
        // Any result that is not a DownloadTask, including null, throws ClassCastException here.
        val task = result as DownloadTask
        // Cancel the pending progress update before marking the task as complete
        task.progressTask.element?.let { DownloadUtils.mainHandler.removeCallbacks(it) }
        // Progress is forced to 100 before saving starts, so the save step sees the download as
        // finished.
        DownloadUtils.hlsProgressMap[task.exportId] = 100
        DownloadUtils.updateHlsProgress(task.context)

        DownloadUtils.hlsExecutor.execute(
            MediaSaveTask(task.context, task.file, task.url, task.activity, task.progressTask, task.exportId)
        )
    }
}
