/*
 * Callback that takes a tag and a message string to log.
 */
package bridge;

public interface LogListener {
    void log(String tag, String message);
}
