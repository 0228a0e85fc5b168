package app.home2

import app.api.ProfileApiConfig
import app.concurrent.TaskRunner
import app.coupon2.StoreBanner
import app.exception.ActionLambda
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends the profile request for the banner and suspends until the completion callback delivers the result.
 */
suspend fun fetchSettings(bannerRef: StoreBanner): Any? {
    val completable = CompletableDeferred<Any?>()
    val request: ActionLambda = ActionLambda(
        ProfileApiConfig(bannerRef.banner),
        1,
        PostResultHandler(completable, 1)
    )
    TaskRunner.execute(request)
    return completable.await()
}
