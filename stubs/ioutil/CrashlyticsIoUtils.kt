// Stand-ins for Crashlytics' CommonUtils stream helpers (internal to the served library), as readCachedSettings calls them.
package ioutil

import java.io.Closeable
import java.io.InputStream

object IoUtils {
    @JvmStatic
    fun streamToString(input: InputStream): String = input.bufferedReader().readText()

    @JvmStatic
    fun closeQuietly(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: java.io.IOException) {
            android.util.Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
