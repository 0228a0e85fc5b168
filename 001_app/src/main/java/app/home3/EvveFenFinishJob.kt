/*
 * Starts a summary fetch by setting loading and then attaching an EvveFenFinishObserver to the
 * returned LiveData with observeForever.
 */
package app.home3

import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel
import kotlin.jvm.internal.Ref

class EvveFenFinishJob(private val model: EvveFenFinishViewModel) {
    suspend operator fun invoke() {
        model.loading.value = true
        model.apiAccessRepository.fetchSummary().also { result ->
            val observer = Ref.ObjectRef<Any?>()
            // The ref is filled before observing, so the observer can hold a reference to itself.
            observer.element = EvveFenFinishObserver(model, result, observer)
            result.observeForever(observer.element as EvveFenFinishObserver)
        }
    }
}
