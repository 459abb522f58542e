package app.selbevex.fb.activities.library

import android.webkit.ValueCallback
import android.webkit.WebView

class HtmlValueCallback(
    val owner: BrowserFragment,
    val webView: WebView,
    val expectedUrl: String?,
    val pageUrl: String,
    val forceReload: Boolean,
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        // The result is dropped if the binding is gone, the web view changed, the URL moved on
        // since the request, or the host is not resumed.
        if (owner.binding == null || owner.webView !== webView) return
        if (expectedUrl != owner.currentUrl || !owner.isResumed()) return
        // The load is launched against the owner's view lifecycle owner, not the fragment's own.
        kotlinx.coroutines.u_2.i(
            androidx.lifecycle.n0_2.e(owner.viewLifecycleOwner()),
            null,
            SavedMediaLoadCoroutine(owner, expectedUrl, pageUrl, webView, value, forceReload, null),
            3,
        )
    }
}
