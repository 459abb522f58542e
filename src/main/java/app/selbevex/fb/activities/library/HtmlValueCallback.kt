/*
 * Receives a web view's script result and hands it to a coroutine that loads saved media, but only
 * while the same view, the same page and a resumed fragment are still current.
 */
package app.selbevex.fb.activities.library

import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class HtmlValueCallback(
    val owner: InstagramSavedFragment,
    val webView: WebView,
    val expectedUrl: String?,
    val cookie: String,
    val forceReload: Boolean,
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        if (owner.binding == null || owner.webView !== webView) return
        // A changed URL means the view navigated after the script was started, so the late result
        // is dropped.
        if (expectedUrl != webView.url || !owner.isResumed) return
        owner.viewLifecycleOwner.lifecycleScope.launch(
            block = SavedMediaLoadCoroutine(owner, expectedUrl, cookie, webView, value, forceReload),
        )
    }
}
