package app.api

import android.content.Context
import android.util.Log
import okhttp3.Response

/**
 * Base of the page parsers: settings is called with the parser once its result is ready.
 */
abstract class BaseApi constructor(@JvmField val context: Context, @JvmField val settings: (BaseApi) -> Unit) {

  @JvmField
  var lastException: Exception? = null

  @JvmField
  var response: Response? = null

  @JvmField
  var pageSource: String? = null

  /**
   * Only the most recent exception is kept; earlier ones are overwritten.
   */
  fun handleException(exception: Exception) {
    lastException = exception
    Log.e("BaseApi", "!!! [Exception] " + exception.message)
  }
}
