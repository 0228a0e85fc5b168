/*
 * Reacts to one result from one of three home requests, picked by kind: 0 for home data, 1 for
 * card data and any other value for the version check. Each branch clears loading and acts only on
 * a non-failure body. A failure emits an ErrorState carrying a retry action. Each branch then
 * detaches the observer through the holder, so the creator must store the observer there before
 * any value arrives, as HomeCallback does.
 */
package app.home3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.api.model.BestMyss
import app.api.model.HomeAPIResponse
import app.api.model.HomeCardResponse
import app.api.model.VersionUpAPIResponse
import app.engagement.AppPreferences
import app.engagement.EventTracker
import jp.co.lantera.common.compareVersion
import jp.co.lantera.ui.viewmodel.HomeViewModel
import app.api.model.Id
import app.api.model.TheCard
import app.result.ResultFailure
import app.result.ResultWrapper
import kotlin.jvm.internal.Ref

// Handles one result of a home screen request, then removes itself from the source.
class HomeResultObserver<T>(
    private val viewModel: HomeViewModel,
    private val liveData: MutableLiveData<T>,
    private val observer: Ref.ObjectRef<Any?>,
    private val kind: Int
) : Observer<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: T) {
        when (kind) {
            0 -> {
                val result = value as ResultWrapper<HomeAPIResponse>
                viewModel.loading.value = false
                val body = result.value
                if (body !is ResultFailure) {
                    val response = body as HomeAPIResponse
                    // A rennoRia type of 1 to 4 adds one to the coupon count, while a null
                    // rennoRia or any other type adds nothing.
                    val hasFuel = response.rennoRia?.type in listOf(1, 2, 3, 4)
                    // coupons valid everywhere plus those of the current best station
                    val allCount = response.otherCoupons
                        .firstOrNull { it.ssCode == "ALL" }
                        ?.coupons?.size ?: 0
                    val bestSsCode = (viewModel.apiAccessRepository.sortedList.value as BestMyss?)?.code.orEmpty()
                    val bestCount = response.otherCoupons
                        .firstOrNull { it.ssCode == bestSsCode }
                        ?.coupons?.size ?: 0
                    // For example, 3 coupons under ALL, 2 under the best station and a fuel type
                    // of 2 give 3 + 2 + 1 = 6.
                    viewModel.couponCount.setValue(allCount + bestCount + if (hasFuel) 1 else 0)
                    viewModel.benefitAvailable.setValue(response.carwash?.initialBenefitAvailability ?: false)
                    viewModel.registerPushDevice()
                }
                // The error check runs apart from the success branch, and its retry repeats the
                // home load through notificationDetail.
                ResultWrapper.exceptionOrNull(body)?.let { err ->
                    viewModel.eventChannel.tryEmit(ErrorState(err) { viewModel.notificationDetail() })
                }
                // Removing the observer after handling makes it one-shot, and the cast needs
                // holder.element to be this same observer.
                liveData.removeObserver(observer.element as Observer<T>)
            }

            1 -> {
                val result = value as ResultWrapper<HomeCardResponse>
                viewModel.loading.value = false
                val body = result.value
                if (body !is ResultFailure) {
                    body as HomeCardResponse
                    if (viewModel.hasRennoRia.value == true) {
                        EventTracker.sendSimpleEvent("HOME_FUEL_COUPON_FIRST")
                    }
                    val repo = viewModel.apiAccessRepository
                    // loginState must hold a TheCard here: a null value throws and another type
                    // fails the cast. The card type picks which event is sent.
                    when ((repo.loginState.value!! as TheCard).type) {
                        "000" -> EventTracker.sendSimpleEvent("HOME_DOWNLOAD")
                        "200" -> EventTracker.sendSimpleEvent("HOME_CMS")
                        "600" -> EventTracker.sendSimpleEvent("HOME_BCLECARD")
                        else  -> EventTracker.sendSimpleEvent("HOME_CARD")
                    }
                    // With no best station the rennoRia dialog is shown. Otherwise cachedShops
                    // must hold an Id whose b_cleID is sent, and a saved deepLink argument also
                    // fires the deep link event.
                    if (repo.sortedList.value == null) {
                        viewModel.rennoRiaDialog.value = Unit
                    } else {
                        viewModel.idLinkRepository.sendBcleId((repo.cachedShops.value!! as Id).b_cleID)
                        if (viewModel.savedStateHandle.get<String>("deepLink") != null) {
                            viewModel.deepLinkEvent.value = Unit
                        }
                    }
                }
                // A failed card load retries with registerPushDevice, the same call a successful
                // home load makes.
                ResultWrapper.exceptionOrNull(result.value)?.let { err ->
                    viewModel.eventChannel.tryEmit(ErrorState(err) { viewModel.registerPushDevice() })
                }
                liveData.removeObserver(observer.element as Observer<T>)
            }

            else -> {
                val result = value as ResultWrapper<VersionUpAPIResponse>
                viewModel.loading.value = false
                val body = result.value
                if (body !is ResultFailure) {
                    val v = body as VersionUpAPIResponse
                    // versions are compared part by part as numbers, a missing part read as 0
                    when {
                        // The checks run in order, so maintenance wins over an update, an update
                        // wins over the privacy notice, and access is refreshed only when none
                        // applies.
                        v.maintenance -> viewModel.maintenanceNotice.value = Unit
                        compareVersion("9.0.6", v.android) < 0 -> viewModel.updateRequired.value = Unit
                        // The privacy notice shows when the server's privacyPolicyChangesVersion
                        // is higher than the stored value.
                        AppPreferences.getInt2("privacyPolicyChangesVersion") <
                            v.privacyPolicyChangesVersion -> viewModel.privacyPolicyNotice.value = Unit
                        else -> viewModel.refreshAccess()
                    }
                }
                // The retry is a HomeCallback of kind 1, which runs this same version check again.
                ResultWrapper.exceptionOrNull(result.value)?.let { err ->
                    viewModel.eventChannel.tryEmit(ErrorState(err, HomeCallback(viewModel, 1)))
                }
                liveData.removeObserver(observer.element as Observer<T>)
            }
        }
    }
}
