/*
 * Lookup tables that map enum ordinals to small switch case numbers. runStateCases gives 1, 2 and
 * 3 for RUNNING, COMPLETE and BLOCKED. StopReason ordinals get 1 to 4 for NO_PROGRESS, TIMEOUT,
 * LIMIT and UNSUPPORTED.
 */
package app.scroll;

// Switch case indexes for RunState and StopReason ordinals.
public abstract class StateSwitchMap {

	public static final int[] runStateCases;
	
	static {
        // Sized from values(), so every ordinal has a slot and unlisted ones keep the default 0.
        // Each store catches NoSuchFieldError, so a missing constant leaves its slot at 0 instead
        // of failing class initialization.
        int[] runStateMap = new int[RunState.values().length];
        try {
            runStateMap[RunState.RUNNING.ordinal()] = 1;
        } catch(NoSuchFieldError ignored) {}
        try {
            runStateMap[RunState.COMPLETE.ordinal()] = 2;
        } catch(NoSuchFieldError ignored) {}
        try {
            runStateMap[RunState.BLOCKED.ordinal()] = 3;
        } catch(NoSuchFieldError ignored) {}
        runStateCases = runStateMap;
        int[] stopReasonMap = new int[StopReason.values().length];
        try {
            stopReasonMap[StopReason.NO_PROGRESS.ordinal()] = 1;
        } catch(NoSuchFieldError ignored) {}
        try {
            stopReasonMap[StopReason.TIMEOUT.ordinal()] = 2;
        } catch(NoSuchFieldError ignored) {}
        try {
            stopReasonMap[StopReason.LIMIT.ordinal()] = 3;
        } catch(NoSuchFieldError ignored) {}
        try {
            stopReasonMap[StopReason.UNSUPPORTED.ordinal()] = 4;
        } catch(NoSuchFieldError ignored) {}
	}
}
