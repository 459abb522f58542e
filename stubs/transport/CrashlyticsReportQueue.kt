// Stand-ins for Crashlytics' DataTransportCrashlyticsReportSender and ReportQueue (internal to the served library), as ReportingComponent enqueues reports.
package transport

import com.google.android.gms.ads.nonagon.signalgeneration.g0_2
import crash.SessionReport
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executor
import tasks.TaskSource

class ReportQueue(val transport: g0_2?, val settings: Any?, val priorityProvider: Any?) {
    @JvmField
    val reports = ArrayBlockingQueue<Any?>(1)

    @JvmField
    var capacity: Int = 0

    @JvmField
    var executor: Executor? = null

    @JvmField
    val counters = Counters()

    fun handleFullQueue() {
    }

    /**
     * Does nothing here, so the task source never gets a result, whereas Crashlytics' ReportQueue
     * sends the report through its transport and then completes the source.
     */
    fun sendReport(report: SessionReport, source: TaskSource) {
    }

    class Counters {
        @JvmField
        val recorded: Any = java.util.concurrent.atomic.AtomicInteger()

        @JvmField
        val dropped: Any = java.util.concurrent.atomic.AtomicInteger()
    }
}

class ReportSender(@JvmField val queue: ReportQueue) {
    companion object {
        @JvmField
        val SERIALIZER: serialization.ReportSerializer = serialization.ReportSerializer

        @JvmField
        val DESTINATION_FIRST_PART: String = ""

        @JvmField
        val DESTINATION_SECOND_PART: String = ""

        @JvmField
        val REPORT_TRANSFORM: Any? = null
    }
}
