/*
 * Handles one registration-update result from the list fetch that EvveFenRefreshCoroutine starts.
 * Loading is cleared first, whatever the outcome. On success with status 0 it sends a registration
 * event that carries the popinfo id and the SS code, then runs ViewModelAction(4). Any other
 * status puts the server message into detailResult. An exception yields an ErrorState with a retry
 * of kind 1, and the observer then detaches itself.
 */
package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.MYSSRegistrationUpdateAPIResponse
import app.engagement.AppPreferences
import com.appsflyer.AppsFlyerLib
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref
import app.util.AppUtils

class EvveFenRegisterObserver(

    private val model: EvveFenViewModel,
    private val liveData: LiveData<Any?>,
    private val observer: Ref.ObjectRef<Any?>,
    private val sCode: String,
    private val position: Int

) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        t as ResultWrapper<MYSSRegistrationUpdateAPIResponse>
        model.loading.value = false
        if (t.value !is ResultFailure) {
            val response = t.value as MYSSRegistrationUpdateAPIResponse
            // Only status 0 logs the registration event and starts ViewModelAction(4).
            if (response.status == 0) {
                val appsFlyerParams= HashMap<String,Any>()
                appsFlyerParams["PopinfoId"] = AppPreferences.popinfoId
                appsFlyerParams["SScode"] = sCode
                AppsFlyerLib.getInstance().logEvent(AppUtils.application().applicationContext, "af_complete_registration", appsFlyerParams)
                model.launchWithCallback { ViewModelAction(4, model)() }
            } else {
                model.detailResult.value = response.message
            }
        }
        // Retry kind 1 calls startSearch again with the same position and code.
        ResultWrapper.exceptionOrNull(t.value)?.let { e ->
            model.eventChannel.tryEmit(
                ErrorState(e, EvveFenRetryAction(
                    model, sCode,
                    position, 1
                ))
            )
        }
        // Removal comes after both branches, so each instance handles only the first value it
        // receives.
        liveData.removeObserver(observer.element as Observer<Any?>)
    }

}
