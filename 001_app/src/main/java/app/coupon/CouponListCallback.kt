/*
 * Dispatches the callbacks that CouponListFragment needs, with the branch fixed by mode at
 * construction. Mode 0 handles a pending deep link: it opens the coupon detail screen for a
 * distribute link or the use dialog for a use link, then removes the "deepLink" entry from the
 * saved state. Mode 1 shows a message, mode 2 navigates up, and mode 3 reloads the MySS data for
 * the code passed in. Any other mode opens MySSDialogFragment and sets a mode 3 instance as its
 * dismiss callback, so a String passed to that callback reaches reloadMyss.
 */
package app.coupon

import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.api.model.BestMyss
import androidx.navigation.fragment.NavHostFragment
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import jp.co.lantera.ui.view.coupon.CouponListFragment
import jp.co.lantera.ui.view.customView.MySSDialogFragment

class CouponListCallback(private val fragment: CouponListFragment, private val mode: Int) :
    Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (mode) {
            0 -> { obj as Unit
                // Without a couponUuid, no deep link is handled; savedCouponUuid is shown if
                // present, otherwise the fixed error message.
                if (fragment.listViewModel.couponUuid == null) {
                    fragment.showMessage(
                        fragment.listViewModel.savedCouponUuid ?: "エラーが発生しました。"
                    )
                } else {
                    val couponUuid = fragment.listViewModel.couponUuid!!
                    if (fragment.listViewModel.deepLink != null && Regex("^carlifesquare://jp\\.popinfo\\.coupon/coupons/\\?uuid=[^&]+&action=distribute\$").matches(
                            fragment.listViewModel.deepLink!!)
                    ) {
                        // sortedList (the selected MySS) must hold a BestMyss; an empty value throws here.
                        val myss = fragment.listViewModel.apiAccessRepository.sortedList.value as BestMyss
                        val bestMyss = fragment.listViewModel.apiAccessRepository.sortedList.value as BestMyss
                        val action = CouponDetailAction(myss.code, bestMyss.name, couponUuid)
                        NavHostFragment.findNavController(fragment).navigate(action)
                        fragment.listViewModel.savedStateHandle.remove<String>("deepLink")
                    } else if (fragment.listViewModel.deepLink != null && Regex("^carlifesquare://jp\\.popinfo\\.coupon/coupons/\\?uuid=[^&]+&action=use\$").matches(
                            fragment.listViewModel.deepLink!!)
                    ) {
                        val couponUuid2 = fragment.listViewModel.couponUuid!!
                        CouponListFragment.showCouponUseDialog(fragment, couponUuid2)
                        fragment.listViewModel.savedStateHandle.remove<String>("deepLink")
                    }
                }
                return Unit
            }
            1 -> {
                (obj as String?)?.let {
                    fragment.showMessage(it)
                }
                return Unit
            }

            2 -> {
                AnalyticsTracker.trackEvent("MOVED_BACK", "TAP", "HeaderButton")
                NavigationController.navigateUp(NavHostFragment.findNavController(fragment))
                return Unit
            }

            // Any argument that is not a String, including null, throws here.
            3 -> { val ssCode = obj as String
                fragment.listViewModel.reloadMyss(ssCode)
                return Unit
            }

            else -> {
                AnalyticsTracker.trackEvent("MOVED_SSSENTAKULIST", "TAP", "SSSentakuButton")
                // The tag lookup keeps a second tap from stacking another dialog while one is
                // already attached.
                if (fragment.parentFragmentManager.findFragmentByTag("MySSDialogFragment") == null) {
                    val mySSDialogFragment = MySSDialogFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("isShowEvveFen", false)
                    mySSDialogFragment.arguments = bundle
                    mySSDialogFragment.show(
                        fragment.parentFragmentManager,
                        "MySSDialogFragment"
                    )
                    mySSDialogFragment.dismissCallback =
                        CouponListCallback(fragment, 3)
                }
                return Unit
            }
        }

    }
}
