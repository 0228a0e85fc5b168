package app.semaphore

/**
 * Cancellation callback: kind 0 only releases the semaphore, any other kind
 * also clears the stored state before releasing.
 */
internal class CancellationHandler(
    private val kind: Int,
    private val semaphore: Semaphore2,
    private val waiter: SuspendWaiter
) :
    (Throwable?) -> Unit {
    /**
     * The throwable is ignored; only kind decides what happens on cancellation.
     */
    override fun invoke(p: Throwable?) {
        when (kind) {
            0 -> returnToken()
            else -> releaseCanceledWaiter()
        }
    }
    private fun releaseCanceledWaiter() {
        // Stored state is always cleared before the token is returned, never after.
        Semaphore2.stateUpdater.set(semaphore, null)
        returnToken()
    }
    private fun returnToken() {
        semaphore.resume(null)
    }
}
