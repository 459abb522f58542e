/*
 * Click handler whose kind picks the action: 0 toggles the fragment's story-scrolling run, and any
 * other value starts login. For kind 0, a running run stops as interrupted; otherwise a pending
 * account action wins; otherwise, if loading is allowed and the run is paused, the run resumes.
 */
package app.scroll;

import android.view.View;
import android.webkit.WebView;

import app.selbevex.fb.activities.fb.FbFragment;
import app.selbevex.fb.webview.FacebookLoginChecker;

// Two listeners in one
public final class PlayClickListener implements View.OnClickListener {
    public final int kind;
    public final FbFragment fragment;

    public PlayClickListener(FbFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
		switch (kind) {
			case 0: {
				// Checked first, so a click during a run stops it rather than restarting it.
				if (fragment.scrollState.runState == RunState.RUNNING) {
					fragment.setLoadStatus(StopReason.INTERRUPTED);
				} else if (fragment.accountActionUrl != null) {
					fragment.launchAccountAction(false);
				} else if (fragment.isLoadAllowed()) {
					if (fragment.scrollState.runState == RunState.PAUSED) {
						if (!fragment.loadPending && fragment.webView != null) {
							if (fragment.scrollState.runState == RunState.PAUSED) {
								// Resuming resets only the step counters, giving a fresh 40-step
								// budget. Unlike ScrollState.begin(), it keeps generation and the
								// seen sets, so earlier replies and stories still count.
								fragment.scrollState.runState = RunState.RUNNING;
								fragment.scrollState.evalPending = false;
								fragment.scrollState.scrollCount = 0;
								fragment.scrollState.moveCount = 0;
							}

							fragment.scheduleStallChecks();
							// A page known to be ready starts polling at once. Otherwise the
							// inspection script runs first with readinessTask as its follow-up,
							// and only while the fragment is resumed.
							if (fragment.scrollState.ready) {
								fragment.schedulePoll();
							} else {
								WebView webView = fragment.webView;
								if (webView != null) {
									ComputeTask readinessTask = new ComputeTask(fragment, 0, webView);
									if (fragment.isResumed())
										webView.evaluateJavascript(FacebookLoginChecker.pageInspectionScript, new PageInspectionCallback(fragment, webView, fragment.loadGeneration, readinessTask, 1));
								}
							}
							fragment.updateUi();
						} else {
							// With no WebView or with a load pending, stories are reloaded instead
							// of resumed.
							fragment.refreshStories(false);
						}
					}
				}
				break;
			}
			case 1:
			default: {
			    fragment.startLogin();
				}
		}
	}
}
