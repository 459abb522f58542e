// Stand-in for datatransport's WorkScheduler as the work-initializer branch calls it.
package common

import transport.ChannelContext

abstract class ValueTriple {
    abstract fun schedule(context: ChannelContext, attemptNumber: Int, force: Boolean)
}
