package app.home2

import app.api.HttpMethod
import app.api.VersionApiConfig
import app.concurrent.TaskRunner
import app.exception.ActionLambda
import kotlinx.coroutines.CompletableDeferred

/**
 * Sends a GET request for the config and suspends until the completion callback delivers the result.
 */
suspend fun fetchConfig(): Any? {
    val completable = CompletableDeferred<Any?>()
    val result: ActionLambda = ActionLambda(VersionApiConfig(0).apply {
        method = HttpMethod.GET
    }, 0, PostResultHandler(completable, 0))
    TaskRunner.execute(result)
    return completable.await()
}
