/*
 * Holds the task and a started flag that starts false; because the flag is atomic, only one caller
 * can claim the task.
 */
package consent

import java.util.concurrent.atomic.AtomicBoolean

/** Lets the startup task run once, whichever consent callback first finds that ads may be requested. */
class ConsentGate(@JvmField val task: () -> Unit) {
    @JvmField
    val started = AtomicBoolean(false)
}
