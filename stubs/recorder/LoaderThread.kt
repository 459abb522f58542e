// Stand-in for a Google Mobile Ads loader thread (not served) that DelegatingAdapter.seekTo messages.
package recorder

import util.HandlerWrapper

abstract class LoaderThread {
    @JvmField
    var thread: Thread? = null

    @JvmField
    var handler: HandlerWrapper? = null
}
