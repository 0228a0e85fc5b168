/*
 * Callback that takes the inner value of a ResultWrapper, wraps it in a new ResultWrapper and
 * stores it in the given MutableLiveData. Every id shown produces that same result. SsRepository
 * uses ids 2 and 7 for requests that only forward their result.
 */
package app.engagement

import androidx.lifecycle.MutableLiveData
import app.result.ResultWrapper
import kotlin.jvm.internal.Lambda

class ResultForwarder(
    val id: Int,
    val liveData: MutableLiveData<Any?>
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    /**
     * The value is set through setValue, so this callback must run on the main thread. An argument
     * that is not a ResultWrapper fails the cast.
     */
    override fun invoke(p1: Any?) {
        when (id) {
            0, 1, 5, 6, 8 -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    else -> liveData.value = ResultWrapper(res)
                }
            }
            2 -> {
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
            3, 4 -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    else -> liveData.value = ResultWrapper(res)
                }
            }
            else -> {
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
        }
    }
}
