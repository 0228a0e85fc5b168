package app.coupon

import androidx.lifecycle.a0_2
import app.api.model.BestMyss
import app.api.model.Coupon
import app.coroutines.CoroutineUtils
import app.engagement.EventTracker
import app.navigation.FragmentUtils
import jp.co.lantera.ui.view.coupon.CouponListFragment

/**
 * Both modes cast item to Coupon first, so a null item throws before anything is launched.
 */
class CouponItemSelectHandler(private val fragment: CouponListFragment, private val mode: Int) :
    Function2<Coupon?, Int, Unit> {

    override fun invoke(item: Coupon?, position: Int) {
        when (mode) {
            0 -> { item as Coupon
                CoroutineUtils.launch(
                    a0_2.f(fragment.viewLifecycleOwner),
                    null,
                    {
                        // Every tapped coupon is selected, but detail opens only for type 0 or
                        // above; type -1 only selects.
                        fragment.listViewModel.selectCoupon(position)
                        if (item.type > -1) {
                            EventTracker.sendEvent("CouponButton", mapOf("MOVED_COUPONDETAIL" to "TAP"))
                            // selectedMyss is read twice and must hold a BestMyss both times, or
                            // the cast throws.
                            val action = CouponDetailAction(
                                (fragment.listViewModel.apiAccessRepository4.selectedMyss.d() as BestMyss).code,
                                (fragment.listViewModel.apiAccessRepository4.selectedMyss.d() as BestMyss).name,
                                item.uuid
                            )
                            FragmentUtils.findNavController(fragment).navigate(action)
                        }
                    },
                    3
                )
            }

            else -> {
                item as Coupon
                CoroutineUtils.launch(
                    a0_2.f(fragment.viewLifecycleOwner),
                    null,
                    {
                        // Any mode other than 0 hands the whole tap to couponTapAction.
                        couponTapAction(fragment, position, item)
                    },
                    3
                )
            }
        }
    }
}
