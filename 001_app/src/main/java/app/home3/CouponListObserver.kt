/*
 * Handles the single result of one coupon request on a LiveData and then detaches itself, so each
 * instance reacts to one value. Every kind first clears the view model's loading flag. On success
 * it moves the flow to its next step, and an exception becomes an ErrorState whose retry is a
 * CouponListAction. Kinds 0 and 1 continue with refreshCoupons and kind 2 with loadCoupons. Any
 * other kind publishes the merged coupon list and restores the selected coupon. The Ref is shared
 * with whoever registered the observer and must hold this very observer before a value arrives, so
 * that removeObserver can find it.
 */
package app.home3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.api.model.BestMyss
import app.api.model.Coupon
import app.api.model.FanshipResponse
import app.api.model.RennoRia
import app.api.model.OtherCouponAPIResponse
import app.result.ResultFailure
import app.result.ResultWrapper
import java.util.regex.Pattern
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponListViewModel
import kotlin.jvm.internal.Ref
import kotlin.text.Regex

class CouponListObserver(
    val viewModel: CouponListViewModel,
    val liveData: MutableLiveData<Any?>,
    val observer: Ref.ObjectRef<Any?>,
    val kind: Int) : Observer<Any?>{
    override fun onChanged(o: Any?){
        if(kind==0){
            // The emitted value must be a ResultWrapper; any other type makes this cast throw.
            val result=(o as ResultWrapper<*>)
            val viewModel=viewModel
            // Cleared before branching so the flag drops on both success and failure; value is set
            // directly, which needs the main thread on which LiveData delivers.
            viewModel.loading.value = false
            if (result.value !is ResultFailure) {
                viewModel.refreshCoupons()
            }
            // The retry is kind 3, which CouponListAction maps to loadCoupons, not to the refresh
            // that success runs.
            ResultWrapper.exceptionOrNull(result.value)?.let{ viewModel.eventChannel.tryEmit(ErrorState(it,
                CouponListAction(viewModel, 3)       )) }
            // Detaching after one value keeps later emissions on this LiveData from repeating the
            // chain.
            liveData.removeObserver(observer.element as Observer<Any?>)
        }
        else if(kind==1){

            val result=(o as ResultWrapper<*>)
            val viewModel=viewModel
            viewModel.loading.value = false
            if (result.value !is ResultFailure) {
                (result.value as FanshipResponse)
                    .let {
                        // Any status other than OK picks a message by error code; a null error or
                        // an unknown code falls back to the generic insert error string.
                        if(it.status!="OK") {
                            val errorCode = it.error?.code
                            viewModel.message = if (errorCode == "CPA-05-03") viewModel.application.getString(R.string.coupon_insert_error_card_unregistered)
                            else if (errorCode == "CPA-05-02") viewModel.application.getString(R.string.coupon_insert_error_fanship_not_attached)
                            else viewModel.application.getString(R.string.coupon_insert_error_etc)
                        }
                        // Runs for both OK and non-OK responses; only the message differs.
                        viewModel.refreshCoupons()
                    }
            }
            // The retry for this kind is CouponListAction kind 0, which reruns onInitialize.
            ResultWrapper.exceptionOrNull(result.value)?.let{ viewModel.eventChannel.tryEmit(ErrorState(it,CouponListAction(viewModel, 0))) }
            liveData.removeObserver(observer.element as Observer<Any?>)
        }
        else if (kind==2) {
            val result=(o as ResultWrapper<*>)
            val viewModel=viewModel
            viewModel.loading.value = false
            if (result.value !is ResultFailure) {
                // On success the flow continues with loadCoupons.
                viewModel.loadCoupons()
            }
            // The retry is kind 1, which is refreshCoupons.
            ResultWrapper.exceptionOrNull(result.value)?.let{ viewModel.eventChannel.tryEmit(ErrorState(it,
                CouponListAction(viewModel, 1)       )) }
            liveData.removeObserver(observer.element as Observer<Any?>)
        }
        else {
            val result=(o as ResultWrapper<*>)
            val viewModel=viewModel
            viewModel.loading.value = false
            if (result.value !is ResultFailure) {
                (result.value as OtherCouponAPIResponse)
                    .let {
                        // Builds a pseudo-coupon from the repository's fuel state. There is none
                        // when the state is null or its type is 6 or 7. Type 1 takes the fuel-all
                        // string as its description, and other types need a non-null description
                        // for the !! to pass. Its numeric fields are -1 and its string fields are
                        // empty.
                        val  repository=viewModel.apiAccessRepository
                        // the current fuel coupon is listed first, except for types 6 and 7
                        val fuel=(if(repository.fuelState.value==null) null
                        else if((repository.fuelState.value!! as RennoRia).type==6 ||
                            (repository.fuelState.value!! as RennoRia).type==7) null
                        else (repository.fuelState.value as RennoRia?)?.let {fuelStation->
                            Coupon(
                                fuelStation.name,
                                fuelStation.shortDescription,
                                fuelStation.usableStartAt,
                                (if (fuelStation.type == 1) viewModel.application.getString(R.string.ss_coupon_type_fuel_all) else fuelStation.description)!!,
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
                        // A missing group becomes an empty array, so the merge below never sees
                        // null.
                        val couponsAll=it.otherCoupons.find { it.ssCode=="ALL" }?.coupons ?: arrayOf()
                        // Shop coupons are the group whose ssCode equals the code of the BestMyss
                        // in sortedList.
                        val couponsShop=it.otherCoupons.find { it.ssCode==(repository.sortedList.value as BestMyss?)?.code }?.coupons ?: arrayOf()
                        // Order is fuel, then ALL, then shop: with a fuel coupon, 2 ALL and 3 shop
                        // coupons the array has 6 entries and the fuel coupon is at index 0.
                        val selectedCoupons=
                            buildList<Coupon> {
                                fuel?.let{rennoRia-> add(rennoRia) }
                                addAll(couponsAll)
                                addAll(couponsShop)
                            }.toTypedArray()
                        // postValue publishes asynchronously, so the selection below works on the
                        // local array, not on coupons.value.
                        viewModel.coupons.postValue(selectedCoupons)
                        // Selection is restored only while a coupon is selected; otherwise
                        // couponUuid is left untouched.
                        if(viewModel.selectedCoupon.value!=null){
                            val savedUuid = viewModel.couponUuid
                            // a coupon whose uuid is the saved one plus a suffix takes the place of a missing one
                            val couponUuid = if (savedUuid == null) null
                            else if (selectedCoupons.any { coupon -> coupon.uuid == savedUuid }) savedUuid
                            else {
                                // Pattern.quote makes the saved uuid match literally: for a saved
                                // abc, abc_2 or abc_X9 match, but abc-2 or abcd_2 do not.
                                val regex = Regex("^" + Pattern.quote(savedUuid) + "_[a-zA-Z0-9]+$")
                                selectedCoupons.find { coupon -> regex.matches(coupon.uuid) }?.uuid
                            }

                            // Written back even when null, so a coupon that has vanished clears
                            // the saved uuid.
                            viewModel.couponUuid=couponUuid
                            // A null couponUuid matches no coupon here and yields -1.
                            val index = selectedCoupons.indexOfFirst{it.uuid==viewModel.couponUuid}
                            // When nothing matches, couponSelected keeps its old index and
                            // couponState is not set.
                            if(index>-1) {
                                viewModel.couponSelected = index
                                viewModel.couponState.value = Unit
                            }
                        }
                    }
            }
            // The retry for the list step is kind 2, which is loadCoupons.
            ResultWrapper.exceptionOrNull(result.value)?.let{ viewModel.eventChannel.tryEmit(ErrorState(it,CouponListAction(viewModel, 2))) }
            liveData.removeObserver(observer.element as Observer<Any?>)
        }

    }
}
