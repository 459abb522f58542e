// Stand-ins for media3 utilities as the library branches name them: NetworkTypeObserver, a GL processing exception.
package util

import java.util.concurrent.Executor

abstract class NetworkTypeWatcher {
    abstract val executor: Executor
    abstract fun updateNetworkType(networkType: Int)
}

class ProcessingException(message: String?) : Exception(message)
