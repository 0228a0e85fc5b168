/*
 * Handles one SS info result after a search. On success it may record the SS in a locally kept
 * history, then publishes the searched code through suggestions. On an exception it emits an
 * ErrorState whose retry reruns searchShops. It never touches loading, and it detaches after the
 * first value.
 */
package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.Myss
import app.api.model.SsInfoAPIResponse
import app.api.model.TheCard
import app.engagement.AppPreferences
import app.engagement.FilterPredicate
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

class EvveFenResultObserver(
    private val model: EvveFenViewModel,
    private val liveData: LiveData<Any?>,
    private val observer: Ref.ObjectRef<Any?>,
    private val sCode: String,
) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        t as ResultWrapper<SsInfoAPIResponse>
        if (t.value !is ResultFailure) {
            val data = (t.value as SsInfoAPIResponse).ssInfo
            val id = data.ssCode

            val apiAccessRepository = model.apiAccessRepository
            // loginState must hold a TheCard here; a null value or a value of another type throws.
            val type = (apiAccessRepository.loginState.value!! as TheCard).type

            // The history is only updated for card type "000"; other types go straight to
            // suggestions.
            if (type == "000") {
                // Update the locally cached SS history
                val myss = (apiAccessRepository.loadCachedSs().value as List<Myss>? ?: listOf()).toMutableList()
                myss.removeIf(FilterPredicate(1))
                // indexOfFirst gives -1 when the code is absent, so a new SS is appended with the
                // current time.
                val position = myss.indexOfFirst { it.code == id }
                val now = System.currentTimeMillis()
                if (position >= 0) {
                    myss[position].localTime = now
                } else {
                    myss.add(Myss(id, data.ssName, 0, 1, now))
                }
                // Entries are sorted newest first by localTime, so times 5, 9, 7 become 9, 7, 5.
                // With twelve entries, only the ten newest are then stored as code,name,time
                // strings.
                if (myss.size > 1) {
                    myss.sortWith { x, y -> compareValues(y.localTime, x.localTime) }
                }
                if (myss.size > 10) {
                    AppPreferences.setBestMyss(myss.take(10)
                        .map { "${it.code},${it.name},${it.localTime}" }.toSet())
                } else {
                    AppPreferences.setBestMyss(myss.map { "${it.code},${it.name},${it.localTime}" }
                        .toSet())
                }
            }

            model.suggestions.value = sCode
        }
        ResultWrapper.exceptionOrNull(t.value)?.let { error ->
            model.eventChannel.tryEmit(
                ErrorState(error, EvveFenErrorAction(model, sCode))
            )
        }
        liveData.removeObserver(observer.element as Observer<Any?>)
    }
}
