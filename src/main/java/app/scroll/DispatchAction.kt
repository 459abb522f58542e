/*
 * Runs one of two fixed actions on an untyped target chosen by kind; any kind other than 6 and 3
 * does nothing.
 */
package app.scroll

import app.selbevex.fb.App

/** One action picked by kind, run on the target given with it. */
class DispatchAction(private val kind: Int, private val target: Any) : () -> Unit {

    override fun invoke() {
        when (kind) {
            6 -> {
                val app = target as App
                // The ads SDK is ready (or ads are off): startup steps queued meanwhile run now,
                // later ones run at once.
                val queued = synchronized(app) {
                    app.adsAllowed = true
                    ArrayList(app.pendingCallbacks).also { app.pendingCallbacks.clear() }
                }
                queued.forEach { it() }
            }
            // A media item was picked or unpicked in the selector.
            3 -> (target as mediaselector.MediaSelectorDialog).updateButtons()
        }
    }
}
