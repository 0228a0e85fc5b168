/*
 * Handles a tap on a coupon list item for CouponListFragment, with the branch fixed by mode at
 * construction. Both branches cast the item to a non-null Coupon and launch a coroutine in the
 * fragment's view lifecycle scope, so the work is cancelled when the view is destroyed. Mode 0
 * selects the row and, for a coupon whose type is greater than -1, opens the coupon detail screen;
 * any other mode runs the use action through couponTapAction.
 */
package app.coupon

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.api.model.BestMyss
import app.api.model.Coupon
import app.engagement.EventTracker
import app.webview.runLambda
import jp.co.lantera.ui.view.coupon.CouponListFragment
import kotlinx.coroutines.launch

class CouponItemSelectHandler(private val fragment: CouponListFragment, private val mode: Int) :
    Function2<Coupon?, Int, Unit> {

    override fun invoke(item: Coupon?, position: Int) {
        when (mode) {
            // A null item throws here, before any coroutine starts.
            0 -> { item as Coupon
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.listViewModel.selectCoupon(position)
                        // A coupon with type -1 or lower is still selected but opens no detail
                        // screen.
                        if (item.type > -1) {
                            EventTracker.sendEvent("CouponButton", mapOf("MOVED_COUPONDETAIL" to "TAP"))
                            // sortedList (the selected MySS) is read twice and must hold a BestMyss both times, or
                            // the cast throws.
                            val action = CouponDetailAction(
                                (fragment.listViewModel.apiAccessRepository.sortedList.value as BestMyss).code,
                                (fragment.listViewModel.apiAccessRepository.sortedList.value as BestMyss).name,
                                item.uuid
                            )
                            NavHostFragment.findNavController(fragment).navigate(action)
                        }
                }
            }

            else -> {
                item as Coupon
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                        couponTapAction(fragment, position, item)
                }
            }
        }
    }
}

/**
 * クーポンの「使う」のタップ（CouponTapAction）を呼び出し元のコルーチンの中で走らせる。
 */
suspend fun couponTapAction(fragment: CouponListFragment, position: Int, coupon: Coupon) =
    runLambda(CouponTapAction(fragment, position, coupon, null))
