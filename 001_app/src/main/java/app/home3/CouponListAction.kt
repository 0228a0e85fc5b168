/*
 * Maps kind to one CouponListViewModel call: 0 runs onInitialize, 1 runs refreshCoupons, and every
 * other value, such as 3, runs loadCoupons; it always returns Unit.
 */
package app.home3

import jp.co.lantera.ui.viewmodel.CouponListViewModel

class CouponListAction(
    val viewModel: CouponListViewModel,
    val kind: Int) : () -> Any? {
    override fun invoke(): Any?{
        if(kind==0)viewModel.onInitialize()
            else if(kind==1)viewModel.refreshCoupons()
            else viewModel.loadCoupons()
        return Unit
    }
}
