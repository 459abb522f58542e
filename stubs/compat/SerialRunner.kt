// Stand-in for AndroidX's SerialExecutor (runs one task after another).
package compat

abstract class SerialRunner {
    abstract fun scheduleNext()
}
