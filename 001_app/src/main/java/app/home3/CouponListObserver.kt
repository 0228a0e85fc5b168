package app.home3

import androidx.lifecycle.H_2
import androidx.lifecycle.I_2
import app.api.model.BestMyss
import app.api.model.Coupon
import app.api.model.FanshipResponse
import app.api.model.RennoRia
import app.api.model.OtherCouponApiResponse
import f5.l_2
import f5.m_2
import java.util.regex.Pattern
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponListViewModel
import kotlin.jvm.internal.s_2
import kotlin.text.Regex

/**
 * Handles one result for the request picked by kind: 0, 1, 2, or any other value. Each branch
 * stops loading first, so the spinner ends on success and on error.
 */
class CouponListObserver(
    val viewModel: CouponListViewModel,
    val liveData: H_2,
    val observer: s_2,
    val kind: Int) : I_2{
    override fun b(o: Any?){
        if(kind==0){
            val result=(o as m_2)
            val viewModel=viewModel
            viewModel.loading.k(false)
            if (result.a !is l_2) {
                viewModel.refreshCoupons()
            }
            m_2.a(result.a)?.let{ viewModel.eventChannel.o(ErrorState(it,
                CouponListAction(viewModel, 3)       )) }
            liveData.i(observer.a as I_2)
        }
        else if(kind==1){

            val result=(o as m_2)
            val viewModel=viewModel
            viewModel.loading.k(false)
            if (result.a !is l_2) {
                (result.a as FanshipResponse)
                    .let {
                        // A non-OK status only sets message. Coupons are refreshed either way.
                        if(it.status!="OK") {
                            val errorCode = it.error?.code
                            // Codes CPA-05-03 and CPA-05-02 get their own text. Any other code,
                            // including a null error, gets the general message.
                            viewModel.message = if (errorCode == "CPA-05-03") viewModel.context.getString(R.string.coupon_insert_error_card_unregistered)
                            else if (errorCode == "CPA-05-02") viewModel.context.getString(R.string.coupon_insert_error_fanship_not_attached)
                            else viewModel.context.getString(R.string.coupon_insert_error_etc)
                        }
                        viewModel.refreshCoupons()
                    }
            }
            // The retry is CouponListAction kind 0, which reruns onInitialize.
            m_2.a(result.a)?.let{ viewModel.eventChannel.o(ErrorState(it,CouponListAction(viewModel, 0))) }
            liveData.i(observer.a as I_2)
        }
        else if (kind==2) {
            val result=(o as m_2)
            val viewModel=viewModel
            viewModel.loading.k(false)
            if (result.a !is l_2) {
                viewModel.loadCoupons()
            }
            m_2.a(result.a)?.let{ viewModel.eventChannel.o(ErrorState(it,
                CouponListAction(viewModel, 1)       )) }
            liveData.i(observer.a as I_2)
        }
        else {
            val result=(o as m_2)
            val viewModel=viewModel
            viewModel.loading.k(false)
            if (result.a !is l_2) {
                (result.a as OtherCouponApiResponse)
                    .let {
                        val  repository=viewModel.ssRepository
                        // the current fuel coupon is listed first, except for types 6 and 7
                        val fuel=(if(repository.fuelState.d()==null) null
                        else if((repository.fuelState.d()!! as RennoRia).type==6 ||
                            (repository.fuelState.d()!! as RennoRia).type==7) null
                        else (repository.fuelState.d() as RennoRia?)?.let {fuelStation->
                            Coupon(
                                fuelStation.name,
                                fuelStation.shortDescription,
                                fuelStation.usableStartAt,
                                (if (fuelStation.type == 1) viewModel.context.getString(R.string.ss_coupon_type_fuel_all) else fuelStation.description)!!,
                                fuelStation.shortDescription,
                                -1,
                                -1,
                                "",
                                "",
                                "",
                                "",
                                -1,
                                "",
                                -1
                            )                          })
                        // A missing group adds nothing. With a fuel coupon, 2 ALL coupons and 3
                        // shop coupons there are 6 entries, and the fuel one is at index 0.
                        val couponsAll=it.otherCoupons.find { it.ssCode=="ALL" }?.coupons ?: arrayOf()
                        val couponsShop=it.otherCoupons.find { it.ssCode==(repository.shopDetail.d() as BestMyss?)?.code }?.coupons ?: arrayOf()
                        val selectedCoupons=
                            buildList<Coupon> {
                                fuel?.let{rennoRia-> add(rennoRia) }
                                addAll(couponsAll)
                                addAll(couponsShop)
                            }.toTypedArray()
                        viewModel.couponsLive.j(selectedCoupons)
                        // Reselection runs only when a coupon was already selected.
                        if(viewModel.selectedCoupon()!=null){
                            val savedUuid = viewModel.couponUuid
                            // a coupon whose uuid is the saved one plus a suffix takes the place of a missing one
                            val couponUuid = if (savedUuid == null) null
                            else if (selectedCoupons.any { coupon -> coupon.uuid == savedUuid }) savedUuid
                            else {
                                // The saved uuid is quoted so its characters match literally. For
                                // "abc" this matches "abc_X1" but not "abc_" or "abc_x-1".
                                val regex = Regex("^" + Pattern.quote(savedUuid) + "_[a-zA-Z0-9]+$")
                                selectedCoupons.find { coupon -> regex.matches(coupon.uuid) }?.uuid
                            }

                            viewModel.couponUuid=couponUuid
                            // With no match couponUuid becomes null, and couponSelected and
                            // couponState are left unchanged.
                            val index = selectedCoupons.indexOfFirst{it.uuid==viewModel.couponUuid}
                            if(index>-1) {
                                viewModel.couponSelected = index
                                viewModel.couponState.k(Unit)
                            }
                        }
                    }
            }
            // The retry is CouponListAction kind 2, which falls through to loadCoupons.
            m_2.a(result.a)?.let{ viewModel.eventChannel.o(ErrorState(it,CouponListAction(viewModel, 2))) }
            liveData.i(observer.a as I_2)
        }

    }
}
