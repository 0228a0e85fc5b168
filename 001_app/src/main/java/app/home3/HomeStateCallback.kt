/*
 * Recomputes the message list visibility for the given MediatorLiveData whenever a watched value
 * changes. Kind 0 expects a RefuelJudge and any other kind a BestMyss, and the cast fails on any
 * other type. The cast value itself is not used afterwards.
 */
package app.home3

import androidx.lifecycle.MediatorLiveData
import app.api.model.BestMyss
import app.api.model.RefuelJudge
import jp.co.lantera.ui.viewmodel.HomeViewModel

class HomeStateCallback(
    private val viewModel: HomeViewModel,
    private val source: MediatorLiveData<Boolean>,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(update: Any?) {
        when (kind) {
            0 -> {
                val judge = update as RefuelJudge
                HomeViewModel.updateMessageListVisibility(viewModel, source)
            }
            else -> {
                val best = update as BestMyss
                HomeViewModel.updateMessageListVisibility(viewModel, source)
            }
        }
    }
}
