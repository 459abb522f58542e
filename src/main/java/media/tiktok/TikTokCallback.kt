package media.tiktok

import android.webkit.CookieManager
import android.webkit.WebView
import app.selbevex.fb.webview.Result
import org.json.JSONException

/**
 * Kind 0 stores the cookies of the video page once the WebView is ready;
 * any other kind consumes the extracted page HTML and reports the extractor back.
 */
class TikTokCallback(val extractor: TikTokExtractor, val kind: Int) :
    (Any?) -> Unit {

    /**
     * Kind 0 receives the WebView and any other kind receives a Result, so pairing a kind with the
     * wrong argument fails the cast.
     */
    override fun invoke(arg: Any?) {
        when {
            kind != 0 -> {
                val result = arg as Result
                try {
                    result.error?.let { exception -> throw exception }
                    val extractedHtml = result.value as String?
                    if (extractedHtml == null) {
                        throw JSONException("TikTok PC page did not expose media HTML")
                    }
                    extractor.pageSource = extractedHtml
                    extractor.parseDocument()
                } catch (e: Exception) {
                    extractor.handleException(e)
                }
                // Runs whether parsing succeeded or failed, so the settings callback receives the
                // extractor for every Result.
                extractor.settings(extractor)
            }
            else -> {
                val webView = arg as WebView
                val cookieManager = CookieManager.getInstance()
                // Cookies are read for the /video/ form of the link, because toVideoUrl rewrites
                // /photo/ paths.
                extractor.cookies = cookieManager.getCookie(extractor.toVideoUrl())
            }
        }
    }
}
