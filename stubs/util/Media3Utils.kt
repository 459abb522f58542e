// Stand-in for media3's NetworkTypeObserver as the library branches name it (its executor and updateNetworkType are private in the served media3).
package util

import java.util.concurrent.Executor

abstract class NetworkTypeWatcher {
    abstract val executor: Executor
    abstract fun updateNetworkType(networkType: Int)
}
