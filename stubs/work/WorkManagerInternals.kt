// Stand-ins for WorkManager (not served): ListenableWorker.Result and Data, as work/FailureResult names them.
package work

abstract class FragmentResultCallback

class OpenOriginalListener {
    companion object {
        @JvmField
        val DEFAULT = OpenOriginalListener()
    }
}
