/*
 * Runs one follow-up action on a HomeViewModel chosen by kind. Kinds 0 and 2, and any other value,
 * each call a single view model method. Kind 1 sets loading, sends a version request into a fresh
 * LiveData and hands the result to a HomeResultObserver of kind 2.
 */
package app.home3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.VersionApiConfig
import app.api.model.VersionUpAPIResponse
import app.engagement.ResultForwarder
import jp.co.lantera.ui.viewmodel.HomeViewModel
import app.util.AppUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class HomeCallback(
    private val viewModel: HomeViewModel,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> viewModel.notificationDetail()
            1 -> viewModel.viewModelScope.launch {
                    viewModel.loading.value = true
                    val updateSource = MutableLiveData<Any?>()
                    AppUtils.execute(VersionApiConfig(), ResultForwarder(6, updateSource))
                    val holder = Ref.ObjectRef<Any?>()
                    val resultObserver = HomeResultObserver(viewModel, updateSource, holder, 2)
                    // The observer goes into the holder before it starts observing, so it can
                    // remove itself once the result arrives.
                    holder.element = resultObserver
                    updateSource.observeForever(resultObserver)
                }

            2 -> viewModel.registerPushDevice()
            else -> viewModel.updateNotifications()
        }
    }
}
