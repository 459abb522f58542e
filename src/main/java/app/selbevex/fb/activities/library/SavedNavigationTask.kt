/*
 * Runs on the fragment's main-thread handler. Kind 0 reposts itself every second, so its loop ends
 * only when the fragment stops awaiting a page, a page is loaded, or the WebView is gone.
 */
package app.selbevex.fb.activities.library

/**
 * Steps a [InstagramSavedFragment]'s Instagram page: 0 opens the profile's Saved tab until the first page
 * arrives, 1 scrolls the saved grid to its end so the page requests the next one.
 */
class SavedNavigationTask(
    private val fragment: InstagramSavedFragment,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val webView = fragment.webView ?: return
        when (kind) {
            0 -> {
                // These checks are what end the repeating loop.
                if (!fragment.awaitingPage || fragment.pageState.loaded) return
                webView.evaluateJavascript(
                    "(function() { const saved = document.querySelector('a[href\$=\"/saved/\"]'); if (saved) saved.click(); })();",
                    null,
                )
                // Repeated until the first page lands; the page may render the tab late.
                fragment.handler.postDelayed(this, 1000)
            }
            else -> webView.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null)
        }
    }
}
