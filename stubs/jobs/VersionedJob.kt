// Stand-in for the measurement SDK's merged versioned job (kind 8 runs the latest submitted version), as ReportingComponent.submit wraps it.
package jobs

class VersionedJob(val owner: Any?, val version: Int, val kind: Int) : java.util.concurrent.Callable<Any?> {
    /**
     * Runs nothing and returns null.
     */
    override fun call(): Any? = null
}
