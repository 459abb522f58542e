/*
 * A scroll reply is acted on only if all of these hold: the fragment shows the same WebView; it
 * has a view and is resumed; its load generation, progress version and run generation equal the
 * values captured when the step was sent; and the run is still RUNNING. A reply that passes then
 * either stops the run as unsupported, is dropped while the page is busy, or triggers the next
 * step.
 */
package app.scroll;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.selbevex.fb.activities.fb.FbFragment;

import org.json.JSONObject;

// Handles the result of one carousel scroll step; replies from an older request or run are ignored.
public final class ScrollResultCallback implements ValueCallback {
    public final FbFragment fragment;
    public final WebView webView;
    public final int loadGeneration;
    public final int sequence;
    public final int generation;

    public ScrollResultCallback(FbFragment fragment, WebView webView, int loadGeneration, int sequence, int generation) {
        this.fragment = fragment;
        this.webView = webView;
        this.loadGeneration = loadGeneration;
        this.sequence = sequence;
        this.generation = generation;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String json = (String) value;
        if (fragment.webView != webView || fragment.getView() == null || !fragment.isResumed()
                || loadGeneration != fragment.loadGeneration
                || sequence != fragment.progressVersion || generation != fragment.scrollState.generation
                || fragment.scrollState.runState != RunState.RUNNING) {
            return;
        }

        JSONObject result = null;
        try {
            // evaluateJavascript hands over JSON text. A null reply becomes the literal null,
            // which JSONObject rejects, so result stays null and the run stops as unsupported.
            result = new JSONObject(json == null ? "null" : json);
        } catch (Exception ignored) {
        }
        if (result == null || result.optBoolean("unsupported")) {
            // No recognized story scroller.
            fragment.setLoadStatus(StopReason.UNSUPPORTED);
            return;
        }
        // Returning here keeps evalPending set, so no new step is sent until the stall check runs.
        if (result.optBoolean("busy")) {
            // Leave the pending timeout in place.
            return;
        }

        // Only a real move that is not at the end clears evalPending and cancels the stall check.
        // A still or finished carousel leaves both in place, and the posted stall check then
        // decides the outcome.
        if (result.optBoolean("moved") && !result.optBoolean("atEnd")) {
            fragment.scrollState.evalPending = false;
            fragment.handler.removeCallbacks(fragment.stallCheckTask);
            fragment.schedulePoll();
        }
    }
}
