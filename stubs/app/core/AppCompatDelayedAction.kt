// Stand-in for AppCompat's CascadingMenuPopup delayed hover action (a merged Runnable, kind 12), as DelegatingAdapter.scheduleCallback posts it.
package app.core

class DelayedAction(val owner: Any?, val next: Any?, val callback: Any?, val tracker: Any?, val kind: Int, val flag: Boolean) : Runnable {
    override fun run() {
    }
}
