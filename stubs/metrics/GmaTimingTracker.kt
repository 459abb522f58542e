// Stand-in for a Google Mobile Ads timing tracker (not served) whose reporter DelegatingAdapter.q and x feed.
package metrics

abstract class TimingTracker {
    @JvmField
    var reporter: Reporter? = null

    abstract class Reporter {
        abstract fun report(type: Int, elapsed: Long, first: Any?, second: Any?, label: String?)

        abstract fun record(type: Int, elapsed: Long)
    }
}
