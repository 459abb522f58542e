package app.selbevex.fb.utils

import android.app.Activity
import android.content.Context
import java.io.File
import kotlin.jvm.internal.Ref

/** A finished HLS export whose cached file is still to be saved into Download/SociKeep. */
class DownloadTask(
    val context: Context,
    val file: File,
    val url: String,
    val activity: Activity?,
    val progressTask: Ref.ObjectRef<Runnable?>,
    val exportId: Int,
)
