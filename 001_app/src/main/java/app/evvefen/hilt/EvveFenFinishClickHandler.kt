package app.evvefen.hilt

import android.os.Bundle
import android.view.View
import app.analytics.AnalyticsTracker
import app.engagement.EventTracker
import app.home3.EvveFenViewType
import jp.co.lantera.ui.view.evvefen.EvveFenFinishFragment
import kotlin.Pair
import m0.L

class EvveFenFinishClickHandler(val fragment: EvveFenFinishFragment, val kind: Int) :
    (View) -> Unit {
    override fun invoke(v: View) {
        // kinds 0 and 1 log the same tap and differ only in destination; any other kind routes by
        // the view model's view type.
        when (kind) {
            0 -> {
                val tracker = EventTracker.trackedEvents
                AnalyticsTracker.trackEvent(
                    "SYOKAI_KANRYO",
                    "TAP",
                    "SyokaiKanryoButton"
                )
                j2.g_2.f(fragment)
                    .n(2131362258, null as Bundle?, null as L?)
            }

            1 -> {
                val tracker = EventTracker.trackedEvents
                AnalyticsTracker.trackEvent(
                    "SYOKAI_KANRYO",
                    "TAP",
                    "SyokaiKanryoButton"
                )
                j2.g_2.f(fragment)
                    .n(2131362618, null as Bundle?, null as L?)
            }

            else -> {
                // Only HOME logs this tap; the branches below log their own events or none.
                if (fragment.viewModel.viewType() == EvveFenViewType.HOME) {
                    val tracker = EventTracker.trackedEvents
                    AnalyticsTracker.trackEvent(
                        "HOME_MOVED_TOP",
                        "TAP",
                        "SSSentakuCompleteButton"
                    )
                }
                // View types not listed below cause no navigation at all.
                when (fragment.viewModel.viewType()) {
                    // These four types go to the same destination as kind 0, using navHomeOptions,
                    // which is built around that same destination id.
                    EvveFenViewType.HOME, EvveFenViewType.DEFAULT, EvveFenViewType.CAR_WASH_REC, EvveFenViewType.CAR_WASH_BOOKING_LIST -> {
                        j2.g_2.f(fragment).n(
                            2131362258,
                            null as Bundle?,
                            I5.a_2.y(
                                NavOptionsBuilder.navHomeOptions
                            )
                        )
                    }

                    EvveFenViewType.UPDATE -> {
                        val tracker = EventTracker.trackedEvents
                        EventTracker.sendEvent(
                            "QrSSSentakuReturn",
                            mapOf(Pair("MOVED_FUELQR", "TAP"))
                        )
                        val bundle = Bundle()
                        // When searchResults.d() is null, both ssCode and ssName are stored as
                        // null.
                        bundle.putString(
                            "ssCode",
                            fragment.viewModel.searchResults.d()?.code
                        )
                        bundle.putString(
                            "ssName",
                            fragment.viewModel.searchResults.d()?.name
                        )
                        bundle.putInt("temporarySsFlg", 0)
                        j2.g_2.f(fragment)
                            .n(2131362240, bundle, null as L?)
                    }

                    EvveFenViewType.REGISTERATION -> {
                        val tracker2 = EventTracker.trackedEvents
                        EventTracker.sendEvent(
                            "TenpoKensakuTourokuCompleteReturn",
                            mapOf(Pair("MOVED_TENPOKENSAKU", "TAP"))
                        )
                        val bundle = Bundle()
                        // viewType is stored as the string "3", not an int, so it must be read
                        // back with getString.
                        bundle.putString("viewType", "3")
                        j2.g_2.f(fragment).n(
                            2131362218,
                            bundle,
                            I5.a_2.y(
                                NavOptionsBuilder.navTenpoOptions
                            )
                        )
                    }

                    EvveFenViewType.OKINIIRI_REGISTRATION -> {
                        val tracker = EventTracker.trackedEvents
                        EventTracker.sendEvent(
                            "OkiniiriSSsentakuReturn",
                            mapOf(Pair("MOVED_MYPAGE", "TAP"))
                        )
                        j2.g_2.f(fragment).n(
                            2131362383,
                            null as Bundle?,
                            I5.a_2.y(
                                NavOptionsBuilder.navMypageOptions
                            )
                        )
                    }

                    EvveFenViewType.CAR_WASH_SELECT -> {
                        // CAR_WASH_SELECT reaches the same destination as HOME, but without nav
                        // options and without logging.
                        j2.g_2.f(fragment)
                            .n(2131362258, null as Bundle?, null as L?)
                    }

                    else -> {}
                }
            }
        }
    }
}
