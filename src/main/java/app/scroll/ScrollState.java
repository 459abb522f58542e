package app.scroll;

import java.util.LinkedHashSet;

// Mutable state of one story-scrolling run.
	public final class ScrollState {
		public RunState runState = RunState.IDLE;
		public StopReason stopReason = StopReason.INTERRUPTED;
		// Set while the result of a scroll step is awaited.
		public boolean evalPending;
		/**
		 * Scroll steps and polling wait until this is true.
		 */
		public boolean ready;
		// Set once the first stories page of the run was handled.
		public boolean firstPageHandled;
		public String lastCursor;
		/**
		 * Capped at 40 per run. It is reset both by begin() and by resuming from PAUSED.
		 */
		public int scrollCount;
		public int moveCount;
		// Awaited pages in a row that brought no new story.
		public int stalledPages;
		// Incremented by begin() so replies from an earlier run are ignored.
		public int generation;
		public final LinkedHashSet<String> seenCursors = new LinkedHashSet<>();
		public final LinkedHashSet<String> seenPageSignatures = new LinkedHashSet<>();
		public final LinkedHashSet<String> seenStoryIds = new LinkedHashSet<>();
	
		// Starts a new run and clears everything collected by the previous one.
		public final void begin() {
		    runState = RunState.RUNNING;
			stopReason = StopReason.INTERRUPTED;
			evalPending = false;
			ready = false;
			firstPageHandled = false;
			scrollCount = 0;
			moveCount = 0;
			stalledPages = 0;
			lastCursor = null;
			seenCursors.clear();
			seenPageSignatures.clear();
			seenStoryIds.clear();
			// Bumped after the reset, so callbacks holding the old value fail their generation
			// check.
			generation++;
		}
	
		// Pauses an active run; idle, complete and blocked runs are left as they are.
	    public final void pauseWithReason(StopReason reason) {
	        // A run that is already finished or never started keeps its previous stopReason.
	        if (runState != RunState.COMPLETE && runState != RunState.BLOCKED && runState != RunState.IDLE) {
	            runState = RunState.PAUSED;
    	        stopReason = reason;
            	// Clearing this lets a resumed run issue a step at once. A late reply is still
            	// dropped because the run is no longer RUNNING.
            	evalPending = false;
	        }
	    }
	}
