package app.scroll;

public enum RunState {
    IDLE,
    RUNNING, // accepting scroll callbacks
    /**
     * The only state the play button can resume from.
     */
    PAUSED,
    COMPLETE,
    BLOCKED,
}
