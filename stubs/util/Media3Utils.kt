// Stand-ins for media3 utilities as the library branches name them: NetworkTypeObserver, precondition checks, a GL processing exception.
package util

import java.util.concurrent.Executor

abstract class NetworkTypeWatcher {
    abstract val executor: Executor
    abstract fun updateNetworkType(networkType: Int)
}

object Checks {
    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }

    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }

    @JvmStatic
    fun requireArgument(message: String, expression: Boolean) {
        if (!expression) throw IllegalArgumentException(message)
    }
}

class ProcessingException(message: String?) : Exception(message)
