// Stand-in for the measurement SDK's scheduled tasks (triggers / batches available) that the receiver's library branch posts under this name.
package androidx.lifecycle

class ScheduledMeasurementTask(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
    }
}
