/*
 * Builds segments exactly as SegmentCreator does, as SemaphoreSegment(id, prev, 0). It is used
 * only through its single shared instance.
 */
package app.semaphore

internal class SegmentCreatorAlt private constructor() : Function2<Long, SemaphoreSegment?, SemaphoreSegment?> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment? = SemaphoreSegment(id, prev, 0)

    companion object {
        val instance = SegmentCreatorAlt()
    }
}
