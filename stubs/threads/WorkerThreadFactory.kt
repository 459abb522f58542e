// Stand-in for the library thread factory the cached pool is built with.
package threads

import java.util.concurrent.ThreadFactory

abstract class WorkerThreadFactory : ThreadFactory
