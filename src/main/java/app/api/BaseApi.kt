package app.api

import android.content.Context
import android.util.Log
import callback.ApiCallback
import okhttp3.y_2

abstract class BaseApi constructor(@JvmField val context: Context, @JvmField val settings: ApiCallback) {

  @JvmField
  var lastException: Exception? = null

  @JvmField
  var response: y_2? = null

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
