/*
 * Reads the page's network document token from the WebView and hands it to ScriptResultCallback,
 * together with the captured response, stories page and retry flag. The task does nothing once the
 * fragment has switched WebView or lost its view.
 */
package app.scroll;

import android.webkit.WebView;

import app.network.NetworkHookModel;
import app.stories.StoriesPage;
import app.selbevex.fb.activities.fb.FbFragment;

public final class TokenCheckRunnable implements Runnable {

    public final FbFragment fragment;
    public final WebView webView;
    public final NetworkHookModel response;
    public final StoriesPage storiesPage;
    public final boolean retry;

    public TokenCheckRunnable(FbFragment fragment, WebView webView, NetworkHookModel response, StoriesPage storiesPage, boolean retry) {
        this.fragment = fragment;
        this.webView = webView;
        this.response = response;
        this.storiesPage = storiesPage;
        this.retry = retry;
    }

    @Override
    public void run() {
        if (fragment.webView != webView || fragment.getView() == null) {
            return;
        }
        // Falls back to an empty string when the page global is unset. The load generation is read
        // when the task runs, not when it was created.
        webView.evaluateJavascript("window.__fbSaverNetworkDocumentToken || ''", new ScriptResultCallback(fragment, webView, fragment.loadGeneration, response, storiesPage, retry));
    }
}
