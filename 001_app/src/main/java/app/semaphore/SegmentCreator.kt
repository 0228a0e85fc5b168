/*
 * Builds a new SemaphoreSegment from an id and the previous segment, always passing 0 as the third
 * argument. The private constructor leaves the shared instance as the only way to use it.
 */
package app.semaphore

internal class SegmentCreator private constructor() : Function2<Long, SemaphoreSegment?, SemaphoreSegment?> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment? = SemaphoreSegment(id, prev, 0)

    companion object {
        val instance = SegmentCreator()
    }
}
