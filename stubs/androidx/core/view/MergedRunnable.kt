// Stand-in for a merged library Runnable under this name (kind 15: the sequencer's output listener; kind 18: the report queue's send), as ReportingComponent posts it.
package androidx.core.view

class MergedRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int, val flag: Boolean) : Runnable {
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) : this(first, second, third, kind, false)

    override fun run() {
    }
}
