/*
 * Handles taps on EvveFenFinishFragment's buttons, chosen by kind. Kinds 0 and 1 log the same
 * SYOKAI_KANRYO tap and open the home screen or the sign-up screen with no nav options. Any other
 * kind routes by the view model's viewType. The home group returns to homeFragment, REFUEL opens
 * rennoRia with the chosen station, SEARCH reopens searchSsFragment and ALLIANCE reopens
 * myPageFragment, and the last three log their own event first. Unlisted view types do nothing.
 */
package app.evvefen.hilt

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import app.analytics.AnalyticsTracker
import app.engagement.EventTracker
import app.home3.EvveFenViewType
import jp.co.lantera.R
import jp.co.lantera.ui.view.evvefen.EvveFenFinishFragment
import kotlin.Pair

class EvveFenFinishClickHandler(val fragment: EvveFenFinishFragment, val kind: Int) :
    (View) -> Unit {
    override fun invoke(v: View) {
        when (kind) {
            0 -> {
                val tracker = EventTracker.trackedEvents
                AnalyticsTracker.trackEvent(
                    "SYOKAI_KANRYO",
                    "TAP",
                    "SyokaiKanryoButton"
                )
                // With null options nothing is popped, so home is pushed on top of the current
                // back stack.
                NavHostFragment.findNavController(fragment).navigate(R.id.homeFragment, null, null)
            }

            1 -> {
                val tracker = EventTracker.trackedEvents
                AnalyticsTracker.trackEvent(
                    "SYOKAI_KANRYO",
                    "TAP",
                    "SyokaiKanryoButton"
                )
                NavHostFragment.findNavController(fragment).navigate(R.id.signUpFragment, null, null)
            }

            else -> {
                // Only HOME logs HOME_MOVED_TOP; the other types in the home group below navigate
                // without an event.
                if (fragment.viewModel.viewType == EvveFenViewType.HOME) {
                    val tracker = EventTracker.trackedEvents
                    AnalyticsTracker.trackEvent(
                        "HOME_MOVED_TOP",
                        "TAP",
                        "SSSentakuCompleteButton"
                    )
                }
                // Example: viewType ALLIANCE skips the HOME event above, sends
                // OkiniiriSSsentakuReturn with MOVED_MYPAGE and lands on myPageFragment.
                when (fragment.viewModel.viewType) {
                    // The types labelled "トップに戻る" go to the same destination as kind 0, using navHomeOptions,
                    // which is built around that same destination id.
                    EvveFenViewType.HOME, EvveFenViewType.OTHER, EvveFenViewType.FINISH1, EvveFenViewType.FINISH, EvveFenViewType.DELETE -> {
                        // navHomeOptions pops up to homeFragment inclusive and sets single top, so
                        // the old home entry and everything above it are removed before the new
                        // one is added.
                        NavHostFragment.findNavController(fragment).navigate(
                            R.id.homeFragment,
                            null,
                            navOptions(
                                NavOptionsBuilder.navHomeOptions
                            )
                        )
                    }

                    EvveFenViewType.REFUEL -> {
                        val tracker = EventTracker.trackedEvents
                        EventTracker.sendEvent(
                            "QrSSSentakuReturn",
                            mapOf(Pair("MOVED_FUELQR", "TAP"))
                        )
                        val bundle = Bundle()
                        // When searchResults has no value, both ssCode and ssName are stored as
                        // null.
                        bundle.putString(
                            "ssCode",
                            fragment.viewModel.searchResults.value?.code
                        )
                        bundle.putString(
                            "ssName",
                            fragment.viewModel.searchResults.value?.name
                        )
                        // Always 0 on this path; rennoRia is opened without options, so the finish
                        // screen stays on the back stack.
                        bundle.putInt("temporarySsFlg", 0)
                        NavHostFragment.findNavController(fragment).navigate(R.id.rennoRia, bundle, null)
                    }

                    EvveFenViewType.SEARCH -> {
                        val tracker2 = EventTracker.trackedEvents
                        EventTracker.sendEvent(
                            "TenpoKensakuTourokuCompleteReturn",
                            mapOf(Pair("MOVED_TENPOKENSAKU", "TAP"))
                        )
                        val bundle = Bundle()
                        // Passed as the string "3", not an Int, so the receiver has to read it
                        // with getString.
                        bundle.putString("viewType", "3")
                        // navTenpoOptions pops up to searchSsFragment inclusive, so any existing
                        // search screen is replaced rather than stacked a second time.
                        NavHostFragment.findNavController(fragment).navigate(
                            R.id.searchSsFragment,
                            bundle,
                            navOptions(
                                NavOptionsBuilder.navTenpoOptions
                            )
                        )
                    }

                    EvveFenViewType.ALLIANCE -> {
                        val tracker = EventTracker.trackedEvents
                        EventTracker.sendEvent(
                            "OkiniiriSSsentakuReturn",
                            mapOf(Pair("MOVED_MYPAGE", "TAP"))
                        )
                        // navMypageOptions does the same for myPageFragment: it pops up to that
                        // screen inclusive, then launches it single top.
                        NavHostFragment.findNavController(fragment).navigate(
                            R.id.myPageFragment,
                            null,
                            navOptions(
                                NavOptionsBuilder.navMypageOptions
                            )
                        )
                    }

                    else -> {}
                }
            }
        }
    }
}
