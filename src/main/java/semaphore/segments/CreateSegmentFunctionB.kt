/*
 * Returns a lambda identical to CreateSegmentFunction's: it builds a new segment from an id and a
 * previous segment, passing 0 as the third argument.
 */
package semaphore.segments

@Suppress("FunctionName")
internal fun CreateSegmentFunctionB(): Function2<Long, SemaphoreSegment?, SemaphoreSegment?> =
    { id, prev -> SemaphoreSegment(id, prev, 0) }
