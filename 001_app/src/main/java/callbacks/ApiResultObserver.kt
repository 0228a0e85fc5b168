package callbacks

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.FanshipResponse
import app.home3.ErrorState
import app.home3.ViewModelAction
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.CouponUseViewModel
import jp.co.lantera.ui.viewmodel.MyPageViewModel
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import kotlin.jvm.internal.Ref

/**
 * Handles one request result of a view model, then unregisters itself. kind picks the view model:
 * 2 the coupon use, 4 the fuel coupon load, 5 the my-page load. Loading ends on every outcome, and
 * a failure is posted with the action that repeats the request.
 */
class ApiResultObserver(
    private val viewModel: BaseViewModel,
    private val liveData: LiveData<Any?>,
    private val observer: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val result = t as ResultWrapper<*>
        viewModel.loading.value = false
        val retry: () -> Any? = when (kind) {
            2 -> {
                val model = viewModel as CouponUseViewModel
                if (result.value !is ResultFailure) {
                    val response = result.value as FanshipResponse
                    // OK marks the coupon used; any other status shows the server's message.
                    if (response.status == "OK") {
                        model.isCouponUsed.value = true
                    } else {
                        model.couponUseResult.value = response.error?.userMessage ?: response.status
                    }
                }
                ViewModelAction(2, model)
            }
            4 -> {
                val model = viewModel as RennoRiaViewModel
                // The screen reads the whole result (the QR code comes from the repository).
                model.couponResponse.value = result
                ({ model.refreshState() })
            }
            else -> {
                val model = viewModel as MyPageViewModel
                if (result.value !is ResultFailure) {
                    model.myPage.value = result.value
                }
                ViewModelAction(6, model)
            }
        }
        ResultWrapper.exceptionOrNull(result.value)?.let { e ->
            viewModel.eventChannel.tryEmit(ErrorState(e, retry))
        }
        liveData.removeObserver(observer.element as Observer<Any?>)
    }
}
