package app.home3

import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

// Shows loading, then observes the summary fetch once; the observer removes itself afterwards.
fun evveFenLoad(viewModel: EvveFenViewModel, callback: () -> Unit) {
    viewModel.loading.value = true
    val liveData = viewModel.apiAccessRepository.fetchSummary()
    val holder = Ref.ObjectRef<Any?>()
    val observer = SwitchingObserver(viewModel, liveData, holder, callback)
    // The holder is filled before observeForever, which can deliver an existing value at once.
    // That value reaches the observer's self-removal.
    holder.element = observer
    liveData.observeForever(observer)
}
