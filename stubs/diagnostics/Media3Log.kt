// Stand-in for media3's Log.w as MultiTaskRunnable kind 6 calls it.
package diagnostics

object Logger {
    @JvmStatic
    fun warn(tag: String, message: String, throwable: Throwable?) {
        android.util.Log.w(tag, message, throwable)
    }
}
