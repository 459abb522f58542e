// Stand-in for datatransport's WorkScheduler provider as the Uploader factory reads it.
package scheduler

abstract class WorkScheduler {
    abstract fun get(): Any?
}
