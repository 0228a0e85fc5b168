package app.home3

import androidx.lifecycle.H_2
import androidx.lifecycle.a0_2
import app.api.VersionApiConfig
import app.api.model.VersionUpApiResponse
import app.engagement.ResultForwarder
import jp.co.lantera.ui.viewmodel.HomeViewModel
import kotlin.jvm.internal.s_2
import app.util.AppUtils
import app.result.ResultWrapper

/**
 * Retry action chosen by kind: 0 reloads home data, 1 reruns the version check, 2 resends the id
 * request, any other value refreshes popinfo messages.
 */
class HomeCallback(
    private val viewModel: HomeViewModel,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> viewModel.fetchHomeData()
            1 -> z5.A_2.q(
                a0_2.h(viewModel), null,
                {
                    viewModel.loading.k(true)
                    val updateSource = H_2<ResultWrapper<VersionUpApiResponse>>()
                    AppUtils.execute(VersionApiConfig(), ResultForwarder(6, updateSource))
                    // The holder is filled before observing so the observer can find and remove
                    // itself.
                    val holder = s_2(0)
                    val resultObserver = HomeResultObserver(viewModel, updateSource, holder, 2)
                    holder.a = resultObserver
                    updateSource.f(resultObserver)
                },
                3
            )

            2 -> viewModel.sendBcleIdRequest()
            else -> viewModel.updatePopinfoMessages()
        }
    }
}
