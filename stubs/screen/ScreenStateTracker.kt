// Stand-in for a Google Mobile Ads screen-state tracker (not served) that a receiver branch updates.
package screen

abstract class ScreenStateTracker {
    abstract var screenStateAvailable: Boolean
}

// Stand-in for the AndroidX fragment operation that a cancel callback cancels.
abstract class PendingOperation {
    abstract fun cancel()
}
