/*
 * Receives messages posted by pages in the saved page WebView and passes each message body to the
 * fragment's network hook on a background dispatcher. The coroutine runs in the view lifecycle
 * scope, so it is cancelled when the fragment's view is destroyed.
 */
package app.selbevex.fb.activities.library

import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.selbevex.fb.webview.FacebookLoginChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebAccessHandler(private val fragment: FacebookSavedFragment) :
    WebViewCompat.WebMessageListener {

    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        origin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        // Messages from subframes or from origins that do not pass the Facebook URL check are
        // ignored.
        if (isMainFrame && FacebookLoginChecker.isFacebookUrl(origin.toString())) {
            if (fragment.webView != null) {
                val data = message.data
                // A message without data launches no work.
                data?.let {
                    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                        fragment.networkHook.onNetworkRequest(it)
                    }
                }
            }
        }
    }

    /**
     * Dismissal of the recovery (the login finished) clears the pending post and reloads the saved
     * page.
     */
    fun onDismissed() {
        fragment.pendingPost = null
        fragment.loadSavedPage(false)
    }
}
