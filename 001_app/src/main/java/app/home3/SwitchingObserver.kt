/*
 * A one-shot LiveData observer whose constructor fixes a kind, and the kind picks how a
 * ResultWrapper emission is handled: QR finish polling (1), SS selection on the fuel coupon screen
 * (2), the summary load (0), or the SS dialog (any other unit). Each branch treats a value that is
 * not a ResultFailure as success and a non-null exceptionOrNull as failure, and updates the view
 * model. It then removes this observer from liveData. Callers must store this observer in
 * observerHolder before registering it, as evveFenLoad does.
 */
package app.home3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.api.model.CouponErrorResponse
import app.api.model.Myss
import app.api.model.RennoRia
import app.api.model.ReadQrFinishResponse
import app.api.model.TheCard
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.home.base.AllReadClickAction
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import jp.co.lantera.ui.viewmodel.MySSDialogViewModel
import kotlin.jvm.internal.Ref

/**
 * Handles a result emitted by [liveData] in the way chosen by [kind],
 * then unregisters itself through the reference kept in [observerHolder].
 */
class SwitchingObserver : Observer<Any?> {

    val kind: Int
    val liveData: MutableLiveData<*>
    /**
     * Must hold this same observer before the first emission; a null element makes onChanged throw
     * after the branch's work is done.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val observerHolder: Ref.ObjectRef<Any?>
    /**
     * Its meaning depends on kind: the shared polling flag for kind 1, the view model otherwise;
     * extra is the view model, the SS code or the callback.
     */
    val target: Any
    val extra: Any

    constructor(liveData: MutableLiveData<*>, observerHolder: Ref.ObjectRef<Any?>, target: Ref.BooleanRef, extra: RennoRiaViewModel) {
        kind = 1; this.liveData = liveData; this.observerHolder = observerHolder; this.target = target; this.extra = extra
    }

    /**
     * unit becomes kind, so it chooses between branch 2 and the dialog branch; title is used as
     * the SS code.
     */
    constructor(v: BaseViewModel, liveData: MutableLiveData<*>, observerHolder: Ref.ObjectRef<Any?>, title: String, unit: Int) {
        kind = unit; this.liveData = liveData; this.observerHolder = observerHolder; target = v; extra = title
    }

    constructor(v: EvveFenViewModel, liveData: MutableLiveData<*>, observerHolder: Ref.ObjectRef<Any?>, callback: () -> Unit) {
        kind = 0; this.liveData = liveData; this.observerHolder = observerHolder; target = v; extra = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        // Every emission must be a ResultWrapper; any other value throws ClassCastException.
        val resource = value as ResultWrapper<*>
        when (kind) {
            1 -> {
                val shouldContinuePolling = target as Ref.BooleanRef
                val v = extra as RennoRiaViewModel
                // Status 1 ends polling by clearing the caller's flag, and it also stops the view
                // model's auto refresh and payment watch.
                if (resource.value !is ResultFailure) {
                    val response = resource.value as ReadQrFinishResponse
                    if (response.status == 1) {
                        shouldContinuePolling.element = false
                        EventTracker.sendSimpleEvent("HOME_FUEL_COUPON_QRCOMPLETE")
                        v.refreshButtonVisible.value = true
                        v.stopAutoRefresh()
                        v.stopPaymentWatch()
                    }
                }
                val e = ResultWrapper.exceptionOrNull(resource.value)
                if (e != null) {
                    // A failure stops polling only when the stored qrPayState is 3 and the stored
                    // error preference is 404; any other failure leaves the flag unchanged.
                    val rennoRia = v.apiAccessRepository.fuelState.value as RennoRia?
                    if (rennoRia?.qrPayState == 3 && AppPreferences.getInt2("error") == 404) {
                        shouldContinuePolling.element = false

                        val message = v.getErrorMessage(e)
                        v.error.value = message
                        v.isRefreshing.value = false
                    }
                }
                // Removal runs on every emission, so each registration handles exactly one result.
                val observer = observerHolder.element
                    ?: throw UninitializedPropertyAccessException("lateinit property observer has not been initialized")
                liveData.removeObserver(observer as Observer<Any?>)
            }

            2 -> {
                val v = target as RennoRiaViewModel
                val ssCode = extra as String
                if (resource.value !is ResultFailure) {
                    val response2 = resource.value as CouponErrorResponse
                    // Stores null under ssName when no returned entry matches ssCode.
                    v.savedStateHandle["ssName"] = response2.myss.find { it.code == ssCode }?.name
                    v.refreshState()
                }
                val e = ResultWrapper.exceptionOrNull(resource.value)
                if (e != null) {
                    // On failure the same code is passed back to selectSs.
                    v.selectSs(ssCode)
                }
                v.loading.value = false
                val observer = observerHolder.element
                    ?: throw UninitializedPropertyAccessException("lateinit property observer has not been initialized")
                liveData.removeObserver(observer as Observer<Any?>)
            }

            0 -> {
                val v = target as EvveFenViewModel
                val callback = extra as () -> Unit
                // Loading is cleared first, so it ends on both outcomes.
                v.loading.value = false
                if (resource.value !is ResultFailure) {
                    callback()
                }
                val e = ResultWrapper.exceptionOrNull(resource.value)
                if (e != null) {
                    // The error carries an AllReadClickAction built from the view model and the
                    // callback.
                    v.eventChannel.tryEmit(ErrorState(e, AllReadClickAction(v, callback)))
                }
                val observer = observerHolder.element
                    ?: throw UninitializedPropertyAccessException("lateinit property observer has not been initialized")
                liveData.removeObserver(observer as Observer<Any?>)
            }

            else -> {
                val v = target as MySSDialogViewModel
                val ssCode = extra as String
                v.loading.value = false
                if (resource.value !is ResultFailure) {
                    // Only card type "000" stamps the cache; a null loginState throws here.
                    if ((v.apiAccessRepository.loginState.value!! as TheCard).type == "000") {
                        val best = (v.apiAccessRepository.loadCachedSs().value as List<Myss>? ?: listOf())
                            .toMutableList()

                        // For example, a cached entry with code 12 and name A, stamped at time
                        // 5000, is saved as "12,A,5000"; an empty or null cache saves an empty
                        // set.
                        val cardTime = System.currentTimeMillis()
                        best.find { it.code == ssCode }?.localTime = cardTime

                        val appData = best.map { "${it.code},${it.name},${it.localTime}" }
                        AppPreferences.setBestMyss(appData.toSet())
                    }
                    // result is set only on success; a failure emits an ErrorState instead.
                    v.result.value = ssCode
                }
                val e = ResultWrapper.exceptionOrNull(resource.value)
                if (e != null) {
                    v.eventChannel.tryEmit(ErrorState(e, AllReadClickAction(v, 13, ssCode)))
                }
                val observer = observerHolder.element
                    ?: throw UninitializedPropertyAccessException("lateinit property observer has not been initialized")
                liveData.removeObserver(observer as Observer<Any?>)
            }
        }
    }
}
