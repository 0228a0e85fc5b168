/*
 * Handles one MYSS registration-update result for a code. Status 0 publishes the code through
 * suggestions, and any other status puts text into detailResult for display. An exception produces
 * an ErrorState whose retry reruns searchShops. The observer detaches after handling the first
 * value.
 */
package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.MYSSRegistrationUpdateAPIResponse
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

class EvveFenStatusObserver(
    private val model: EvveFenViewModel,
    private val liveData: LiveData<Any?>,
    private val observer: Ref.ObjectRef<Any?>,
    private val sCode: String,
) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        t as ResultWrapper<MYSSRegistrationUpdateAPIResponse>
        if (t.value !is ResultFailure) {
            val response = t.value as MYSSRegistrationUpdateAPIResponse
            if (response.status != 0) {
                // Status 3: the number of registrable SS has been exceeded
                if (response.status != 3) {
                    // Other non-zero statuses show the server message and fall back to a fixed
                    // text when it is null; for example, status 5 with no message shows the
                    // fallback.
                    model.detailResult.value = response.message ?: "\u6b63\u5e38\u3067\u3059"
                } else {
                    model.detailResult.value = "\u767b\u9332\u53ef\u80fd\u306aSS\u306e\u5236\u9650\u6570\u3092\u8d85\u904e\u3057\u3066\u3044\u307e\u3059\u3002\n\u30db\u30fc\u30e0\u753b\u9762\u306e\u8a2d\u5b9a\u30a2\u30a4\u30b3\u30f3\u304b\u3089\u30de\u30a4\u30da\u30fc\u30b8\u3092\u8868\u793a\u3057\u3066\u3044\u305f\u3060\u304d\u3001\u300c\u904e\u53bb\u3054\u5229\u7528\u3044\u305f\u3060\u3044\u305fSS\u306e\u524a\u9664\u300d\u3067SS\u306e\u524a\u9664\u5f8c\u3001\u518d\u5ea6\u64cd\u4f5c\u3092\u884c\u3063\u3066\u304f\u3060\u3055\u3044\u3002"
                }
            } else {
                // Status 0 counts as success and leaves detailResult unchanged.
                model.suggestions.value = sCode
            }
        }
        ResultWrapper.exceptionOrNull(t.value)?.let { error ->
            model.eventChannel.tryEmit(
                ErrorState(error, EvveFenErrorAction(model, sCode))
            )
        }
        liveData.removeObserver(observer.element as Observer<Any?>)
    }
}
