package downloads

import app.selbevex.fb.utils.DownloadTask
import app.selbevex.fb.utils.DownloadUtils
import app.selbevex.fb.utils.MediaSaveTask
import callbacks.FragmentResultCallback

class FileCacheHandler(val host: RecorderTask) : FragmentResultCallback {
    constructor(host: RecorderTask, owner: HandlerOwner) : this(host)

    override fun onResult(result: Any?) {
        // Any result that is not a DownloadTask, including null, throws ClassCastException here.
        val task = result as DownloadTask
        // Cancel the pending progress update before marking the task as complete
        task.ref.element?.let { DownloadUtils.handler.removeCallbacks(it) }
        // Progress is forced to 100 before saving starts, so the save step sees the download as
        // finished.
        DownloadUtils.hlsProgress[task.id] = 100
        DownloadUtils.prepare(task.context)

        DownloadUtils.backgroundExecutor.execute(
            MediaSaveTask(task.context, task.file, task.url, task.activity, task.ref, task.id, task)
        )
    }
}
