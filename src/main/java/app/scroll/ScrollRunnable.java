/*
 * Runnable whose kind selects a job on the shared fragment state. Kind 0 performs one scroll step,
 * kind 1 stops the run as timed out, and any other kind stops it at the limit. A step is sent only
 * when loading is allowed, no load is pending, and the run is RUNNING and ready with no earlier
 * reply outstanding. Because ScrollResultCallback schedules the following step, steps form a
 * one-at-a-time chain.
 */
package app.scroll;

import android.os.Handler;
import android.webkit.WebView;

import app.selbevex.fb.activities.fb.FbFragment;

public final class ScrollRunnable implements Runnable {

	public final int kind;
    public final FbFragment fragment;

    public ScrollRunnable(FbFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
				final Runnable stallCheckTask = fragment.stallCheckTask;
                final Handler handler = fragment.handler;
		        final ScrollState scrollState = fragment.scrollState;
				final WebView webView = fragment.webView;
                // Without a WebView there is nothing to scroll; this return also skips the UI
                // update below.
                if (webView == null) return;
		        if (fragment.isLoadAllowed() && !fragment.loadPending && scrollState.runState == RunState.RUNNING && !scrollState.evalPending && scrollState.ready) {
		            // At most 40 scroll steps per run.
            		if (scrollState.scrollCount < 40) {
						scrollState.scrollCount++;
                        // Blocks further steps until a moving reply clears it or the run pauses.
                        scrollState.evalPending = true;
                        final int loadGeneration = fragment.loadGeneration;
                        // Increasing version lets the callback reject superseded replies.
                        final int sequence = ++fragment.progressVersion;
                        final int generation = scrollState.generation;
                        // Removing before posting restarts the 15-second stall window from this
                        // step, so only one stall check is ever queued.
                        handler.removeCallbacks(stallCheckTask);
                        handler.postDelayed(stallCheckTask, 15000);
	                    // The script scrolls the Stories carousel on facebook.com by 85% of its
	                    // visible width toward the end. It returns unsupported when the host or
	                    // scroller does not match, and busy while page story requests are active.
	                    // Otherwise it returns moved (position changed by more than 1 px) and
	                    // atEnd (within 8 px of the maximum). Example: clientWidth 400 and
	                    // scrollWidth 2000 give max 1600 and step 340, so from 0 the target is
	                    // 340.
	                    webView.evaluateJavascript("(function() {\n    if (!/(^|\\.)facebook\\.com$/.test(location.hostname)) return {unsupported:true};\n    if ((window.__fbSaverActiveStoryRequests || 0) > 0) return {busy:true};\n    const root = document.querySelector('[data-pagelet=\"Stories\"]') ||\n        document.querySelector('[aria-label=\"Stories\"], [aria-label=\"快拍\"], [aria-label=\"限時動態\"]') ||\n        document.querySelector('a[href*=\"/stories/\"]')?.closest('[role=\"region\"]');\n    if (!root) return {unsupported:true};\n    const canScroll = function(el) {\n        if (!el || !root.contains(el)) return false;\n        const style = getComputedStyle(el);\n        // Facebook can hide the scrollbar while still allowing programmatic scrolling.\n        return el.clientWidth > 0 && el.scrollWidth > el.clientWidth + 8 &&\n            /auto|scroll|overlay|hidden/.test(style.overflowX);\n    };\n    const firstStory = root.querySelector('[data-type=\"hscroll-child\"]');\n    let scroller = firstStory && firstStory.parentElement;\n    while (scroller && root.contains(scroller) && !canScroll(scroller)) {\n        scroller = scroller.parentElement;\n    }\n    const candidates = [root].concat(Array.from(root.querySelectorAll('div, ul')));\n    if (!canScroll(scroller)) scroller = candidates.find(canScroll);\n    if (!scroller) return {unsupported:true};\n    // Chromium uses negative scrollLeft for RTL carousels.\n    const rtl = getComputedStyle(scroller).direction === 'rtl';\n    const before = scroller.scrollLeft;\n    const max = scroller.scrollWidth - scroller.clientWidth;\n    const step = Math.max(1, scroller.clientWidth * 0.85);\n    const target = rtl ? Math.max(-max, before - step) : Math.min(max, before + step);\n    scroller.scrollTo({left:target, behavior:'instant'});\n    return {\n        moved:Math.abs(scroller.scrollLeft - before) > 1,\n        atEnd:Math.abs(scroller.scrollLeft) >= max - 8\n    };\n})();",
								new ScrollResultCallback(fragment, webView, loadGeneration, sequence, generation));
		                return;
    		        }
        		    // Reached on the call after 40 steps were sent, when scrollCount is 40; the
        		    // run pauses with LIMIT.
        		    scrollState.pauseWithReason(StopReason.LIMIT);
				}
		        // Also reached when the preconditions fail. A run left in any state other than
		        // RUNNING has its scheduled tasks cancelled.
		        if (scrollState.runState != RunState.RUNNING) {
					fragment.cancelScheduledTasks();
		        }
		        fragment.updateUi();
		        break;
		    }
			case 1: {
                fragment.setLoadStatus(StopReason.TIMEOUT);
				break;
			}
			case 3:
			default: {
				fragment.setLoadStatus(StopReason.LIMIT);
		        break;
			}
		}
    }
}
