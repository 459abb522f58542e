/*
 * Injects a JavaScript hook that wraps window.fetch and the XMLHttpRequest open, setRequestHeader
 * and send methods. Each response whose path matches the target's pattern is then reported with
 * its URL, status, request headers, request body and response text. install registers the script
 * for every document start on the target's origins, inject runs it once on the page now loaded,
 * and pauseMonitoring sets the window flag the script checks before each request. Two window flags
 * keep the script idempotent, so a second run only clears the pause flag.
 */
package app.network

import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONObject

/**
 * Hooks the page's fetch and XMLHttpRequest so the responses of the target's API calls reach
 * window.FbNetworkBridge.onNetworkRequest as JSON strings, which NetworkHookBridge reassembles
 * and parses. The bridge is looked up on every response, so a page script may replace it later.
 */
object NetworkHookInjector {
    // Bodies above this size go out in chunks, as one bridge call cannot carry them.
    private const val CHUNK_SIZE = 200_000

    /** Installs the hook at document start for every later page of the target's origins. */
    fun install(webView: WebView, target: HookTarget = HookTarget.FACEBOOK) {
        // Where document-start scripts are unsupported, nothing is registered, and pages get the
        // hook only through inject.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            // The origin set limits the hook to those sites, so other pages the WebView opens
            // never run it.
            WebViewCompat.addDocumentStartJavaScript(webView, hookScript(target), target.origins)
        }
    }

    /** Hooks the current page; a page that already has the hook only resumes monitoring. */
    fun inject(webView: WebView, target: HookTarget = HookTarget.FACEBOOK) {
        // Each run first clears the pause flag. The hooked flag then stops the wrappers from being
        // stacked again, so repeated injects never report a response twice.
        webView.evaluateJavascript(hookScript(target), null)
    }

    /** Stops forwarding until the next inject, while the page stays loaded. */
    fun pauseMonitoring(webView: WebView) {
        // The flag is read in wanted when a request starts, so requests that passed that check
        // earlier still report; the wrappers stay installed.
        webView.evaluateJavascript("window.__fbSaverNetworkPaused = true;", null)
    }

    /**
     * The pattern is embedded through JSONObject.quote, so it becomes a valid JavaScript string
     * literal. Bodies longer than CHUNK_SIZE are split: 450,000 characters give ceil(450000 /
     * 200000) = 3 parts of 200,000, 200,000 and 50,000, which share one hookId and carry their
     * index and count. Fetch bodies are read from a clone so the page still gets the original
     * stream. Non-text XHR responses and read failures become placeholder text, request bodies
     * other than strings and URLSearchParams are sent as empty, and errors thrown by the bridge
     * are swallowed.
     */
    fun hookScript(target: HookTarget): String =
        """
(function() {
    window.__fbSaverNetworkPaused = false;
    if (window.__fbSaverNetworkHooked) return;
    window.__fbSaverNetworkHooked = true;
    const apiPath = new RegExp(${JSONObject.quote(target.apiPathPattern)});
    const chunkSize = $CHUNK_SIZE;
    let nextHookId = 0;
    function send(payload) {
        const bridge = window.FbNetworkBridge;
        if (!bridge || typeof bridge.onNetworkRequest !== 'function') return;
        try { bridge.onNetworkRequest(JSON.stringify(payload)); } catch (_) {}
    }
    function wanted(url) {
        if (window.__fbSaverNetworkPaused) return false;
        try { return apiPath.test(new URL(url, location.href).pathname); } catch (_) { return false; }
    }
    function report(url, responseUrl, status, requestHeaders, requestBody, body) {
        const base = {url: new URL(url, location.href).href, responseUrl: responseUrl || '', status: status,
            requestHeaders: requestHeaders || {}, requestBody: typeof requestBody === 'string' ? requestBody :
                (requestBody instanceof URLSearchParams ? requestBody.toString() : '')};
        if (body.length <= chunkSize) {
            base.responseBody = body;
            base.responseBodyLength = body.length;
            base.responseBodyTruncated = false;
            send(base);
            return;
        }
        const hookId = 'h' + (nextHookId++) + '_' + Date.now();
        const count = Math.ceil(body.length / chunkSize);
        for (let i = 0; i < count; i++) {
            const part = Object.assign({}, base);
            part.hookId = hookId;
            part.responseBodyChunk = body.substring(i * chunkSize, (i + 1) * chunkSize);
            part.responseBodyChunkIndex = i;
            part.responseBodyChunkCount = count;
            send(part);
        }
    }
    function headersOf(init) {
        const out = {};
        try {
            const h = init && init.headers;
            if (!h) return out;
            if (typeof h.forEach === 'function') h.forEach(function(v, k) { out[k] = v; });
            else Object.keys(h).forEach(function(k) { out[k] = String(h[k]); });
        } catch (_) {}
        return out;
    }
    let fetchHooked = false, xhrHooked = false;
    try {
        const originalFetch = window.fetch;
        if (originalFetch) {
            window.fetch = function(input, init) {
                const url = typeof input === 'string' ? input : (input && input.url) || '';
                const promise = originalFetch.apply(this, arguments);
                if (wanted(url)) {
                    const headers = headersOf(init || input);
                    const body = init && init.body;
                    promise.then(function(response) {
                        response.clone().text().then(function(text) {
                            report(url, response.url, response.status, headers, body, text);
                        }, function() {
                            report(url, response.url, response.status, headers, body, '[response body read failed]');
                        });
                    }, function() {});
                }
                return promise;
            };
            fetchHooked = true;
        }
        const proto = XMLHttpRequest.prototype;
        const open = proto.open, setHeader = proto.setRequestHeader, sendXhr = proto.send;
        proto.open = function(method, url) {
            this.__fbSaverUrl = String(url);
            this.__fbSaverHeaders = {};
            return open.apply(this, arguments);
        };
        proto.setRequestHeader = function(name, value) {
            if (this.__fbSaverHeaders) this.__fbSaverHeaders[name] = value;
            return setHeader.apply(this, arguments);
        };
        proto.send = function(body) {
            const xhr = this;
            if (wanted(xhr.__fbSaverUrl || '')) {
                xhr.addEventListener('load', function() {
                    let text;
                    try {
                        text = (xhr.responseType === '' || xhr.responseType === 'text') ? xhr.responseText : '[non-text response]';
                    } catch (_) {
                        text = '[response body read failed]';
                    }
                    report(xhr.__fbSaverUrl, xhr.responseURL, xhr.status, xhr.__fbSaverHeaders, body, text);
                });
            }
            return sendXhr.apply(this, arguments);
        };
        xhrHooked = true;
    } catch (e) {
        send({type: 'hookError', error: String(e)});
    }
    send({type: 'hookReady', url: location.href, fetchHooked: fetchHooked, xhrHooked: xhrHooked,
        hasBridge: !!window.FbNetworkBridge});
})();
        """.trimIndent()
}
