package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.MyssRegistrationUpdateApiResponse
import app.engagement.AppPreferences
import com.appsflyer.AppsFlyerLib
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref
import utils.AppUtils

class EvveFenRegisterObserver(

    private val model: EvveFenViewModel,
    private val liveData: LiveData<ResultWrapper<MyssRegistrationUpdateApiResponse>>,
    private val observer: Ref.ObjectRef<Observer<ResultWrapper<MyssRegistrationUpdateApiResponse>>>,
    private val sCode: String,
    private val position: Int

) :
    Observer<ResultWrapper<MyssRegistrationUpdateApiResponse>> {
    override fun onChanged(t: ResultWrapper<MyssRegistrationUpdateApiResponse>) {
        // Cleared first so loading ends on every outcome.
        model.loading.value = false
        if (t !is ResultFailure) {
            val response = t.value!!
            // Only status 0 logs the registration event and starts EvveFenAction(4).
            if (response.status == 0) {
                val appsFlyerParams= HashMap<String,String>()
                appsFlyerParams["PopinfoId"] = AppPreferences.getPopinfoId()
                appsFlyerParams["SScode"] = sCode
                AppsFlyerLib.getInstance().logEvent(AppUtils.application().applicationContext, "af_complete_registration", appsFlyerParams)
                model.launchWithCallback(EvveFenAction(4, model))
            } else {
                // This is null when the response has no message.
                model.detailResult.value = response.message
            }
        }
        // Retry kind 1 calls registerSs again with the same position and code.
        ResultWrapper.exceptionOrNull(t)?.let { e ->
            model.eventChannel.postValue(
                ErrorState(e, EvveFenRetryAction(
                    model, sCode,
                    position, 1
                ))
            )
        }
        liveData.removeObserver(observer.element)
    }

}
