/*
 * Handles the OkHttp reply to the ad-config request, writes the results into the given preferences
 * and logs each outcome through AdConfigLoader.logConfigFetch.
 */
package callbacks

import android.content.Context
import android.content.SharedPreferences
import app.selbevex.fb.utils.AdConfigLoader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

// Takes the reply to the ad-config refresh that App starts. A 200 body that parses is stored with its
// etag and fetch time; a 304 keeps the cached body and renews the fetch time. The stored config is
// activated at the next launch. kind is the branch the merged callback was created for (6: ad config).
class ConfigFetchCallback(
    private val context: Context,
    private val kind: Int,
    private val prefs: SharedPreferences,
) : Callback {

    /**
     * A network failure changes no preference, so the cached body, etag and fetch time stay as
     * they were.
     */
    override fun onFailure(call: Call, e: IOException) {
        AdConfigLoader.logConfigFetch(context, "failure", "network")
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every branch, including those where the body is never read.
        response.use {
            when (it.code) {
                304 -> {
                    prefs.edit().putLong("last_fetch_time", System.currentTimeMillis()).apply()
                    AdConfigLoader.logConfigFetch(context, "not_modified", httpCode = 304)
                }
                200 -> {
                    val body = it.body?.string()
                    // A body that parseAdConfig rejects is not stored, so a bad reply never
                    // replaces the cached config; the parsed value itself is dropped here.
                    if (body == null || AdConfigLoader.parseAdConfig(body) == null) {
                        AdConfigLoader.logConfigFetch(context, "failure", "invalid_config", 200)
                    } else {
                        // Body, ETag and fetch time go in one edit; when the reply has no ETag
                        // header, header returns null and that null goes in under etag.
                        prefs.edit()
                            .putString("cached_json", body)
                            .putString("etag", it.header("ETag"))
                            .putLong("last_fetch_time", System.currentTimeMillis())
                            .apply()
                        AdConfigLoader.logConfigFetch(context, "success", httpCode = 200)
                    }
                }
                else -> AdConfigLoader.logConfigFetch(context, "failure", "http_error", it.code)
            }
        }
    }
}
