package app.scroll;

/**
 * Why a run stopped. begin() resets it to INTERRUPTED.
 */
public enum StopReason {
    INTERRUPTED, // stopped by the user
    NO_PROGRESS,
    TIMEOUT,
    LIMIT, // reached the 40-scroll ceiling
    UNSUPPORTED, // no usable story scroller was found
}
