/*
 * Completes a CompletableDeferred from a response. Mode 0 takes the data of a BannerDataResponse,
 * and any other mode takes the imageBitmap of a BannerImageResponse.
 */
package app.home2

import app.api.model.BannerDataResponse
import app.api.model.BannerImageResponse
import kotlinx.coroutines.CompletableDeferred

class PostResultHandler(
    private val repository: CompletableDeferred<Any?>,
    private val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // A null or differently typed value makes the cast throw; completing an already
                // completed deferred returns false and changes nothing.
                val result = value as BannerDataResponse
                val data = result.data
                repository.complete(data)
            }
            else -> {
                val result = value as BannerImageResponse
                val bitmap = result.imageBitmap
                repository.complete(bitmap)
            }
        }
    }
}
