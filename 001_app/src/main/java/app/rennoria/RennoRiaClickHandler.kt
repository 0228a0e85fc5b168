/*
 * Routes the RennoRia screen's callbacks through one function object. The kind fixed at
 * construction picks the action: passing on an ss code, opening the MySSDialogFragment, toggling
 * auto refresh, writing the countdown text, drawing the QR code, or going back. Handlers build one
 * another: kind 1 gives the dialog a kind 0 handler and a RennoRiaSubmitAction, and kind 4
 * subscribes a kind 3 handler to the view model's timestamp stream. Kinds 3 and 4 force the
 * fragment's binding with !!, so they throw if they run after the view is gone.
 */
package app.rennoria

import app.analytics.AnalyticsTracker
import app.api.model.RennoRiaAPIResponse
import app.engagement.EventTracker
import app.listeners.ViewClickListener
import app.webview.FunctionObserver
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.datamatrix.encoder.SymbolShapeHint
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import android.os.Bundle
import android.widget.TextView
import androidx.navigation.NavHostController
import androidx.navigation.fragment.NavHostFragment
import app.api.model.RennoRia
import jp.co.lantera.R
import jp.co.lantera.ui.view.customView.MySSDialogFragment
import jp.co.lantera.ui.view.fuel.RennoRiaFragment
import kotlin.jvm.internal.Lambda
import app.result.ResultFailure
import app.result.ResultWrapper

/**
 * The type of p1 depends on kind: a String for kind 0, a Long of milliseconds for kind 3 and a
 * nullable ResultWrapper for kind 4. The other kinds ignore it, and an argument of the wrong type
 * fails at the cast.
 */
class RennoRiaClickHandler(
    @JvmField val fragment: RennoRiaFragment,
    @JvmField val kind: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val ssCode: String = p1 as String
                fragment.viewModel.selectSsCode(ssCode)
            }
            1 -> {
                EventTracker.trackedEvents
                AnalyticsTracker.sendEvent("QR_SSLIST", "TAP", "QrSSList")
                // The tag lookup stops a second tap from stacking another copy of the dialog while
                // one is still attached to the parent fragment manager.
                if (fragment.parentFragmentManager.findFragmentByTag("MySSDialogFragment") == null) {
                    MySSDialogFragment().apply {
                        arguments =
                            Bundle().apply {
                                putBoolean("isShowEvveFen", true)
                            }
                        show(fragment.parentFragmentManager, "MySSDialogFragment")
                        // The dismiss callback sends a String back through kind 0, and the
                        // selection callback runs the submit action's kind 0.
                        dismissCallback =
                            RennoRiaClickHandler(
                                kind = 0,
                                fragment = fragment,
                            )
                        selectionCallback =
                            RennoRiaSubmitAction(
                                kind = 0,
                                fragment = fragment,
                            )
                    }
                }
            }
            2 -> {
                EventTracker.trackedEvents
                AnalyticsTracker.sendEvent("COUPON_QR", "TAP", "QRKessai_Button")
                with(fragment.viewModel) {
                    // The loading value is cleared first, and then isProcessing alone decides
                    // whether auto refresh starts or stops.
                    loading.value = null
                    if (isProcessing()) {
                        startAutoRefresh()
                    } else {
                        stopAutoRefresh()
                    }
                }
            }
            3 -> {
                val ms: Long = p1 as Long
                with(fragment.binding!!.root) {
                    // Integer division truncates, and minutes do not wrap at an hour. For example,
                    // 125000 ms gives 2 and 5, shown as 02:05, while 3600000 ms shows 60:00.
                    val minutes: Long = ms / 1000 / 60
                    val seconds: Long = ms / 1000 % 60
                    findViewById<TextView>(R.id.timer_text).text =
                        java.lang.String.format(
                            "%02d:%02d",
                            *arrayOf<Any?>(minutes, seconds),
                        )
                }
            }
            4 -> {
                // A null result throws at the forced unwrap below. A failure result leaves the
                // view untouched.
                val result: ResultWrapper<*>? = p1 as ResultWrapper<*>?
                val value = result!!.value
                // Only a successful result shows the QR code.
                if (value !is ResultFailure) {
                    // This cast only checks the type, and it throws if the value is some other
                    // non-failure type. The QR content comes from the repository's fuelState
                    // instead, which must hold a RennoRia.
                    value as RennoRiaAPIResponse?
                    if (fragment.viewModel.isProcessing()) {
                        fragment.binding!!.apply {
                            // The bitmap is square, using iconSizeLive for both width and height,
                            // so that value must already be set. MARGIN 0 removes the blank border
                            // around the code.
                            detailIcon.setImageBitmap(
                                BarcodeEncoder().encodeBitmap(
                                    (fragment.viewModel.apiAccessRepository.fuelState.value as RennoRia).qrCode,
                                    BarcodeFormat.QR_CODE,
                                    fragment.viewModel.iconSizeLive.value!!.toInt(),
                                    fragment.viewModel.iconSizeLive.value!!.toInt(),
                                    mapOf<EncodeHintType, Any>(
                                        EncodeHintType.MARGIN to 0,
                                        EncodeHintType.DATA_MATRIX_SHAPE to SymbolShapeHint.FORCE_SQUARE,
                                    ),
                                ),
                            )
                            detailIcon.setOnClickListener(ViewClickListener(1, fragment))
                            fragment.applyCouponSize()
                            // Each new timestamp reaches a kind 3 handler that rewrites
                            // timer_text. The observer is tied to the view lifecycle, so updates
                            // stop when the view is destroyed.
                            fragment.viewModel.timestampLive.observe(
                                fragment.viewLifecycleOwner,
                                FunctionObserver(5, RennoRiaClickHandler(fragment, 3)),
                            )
                        }
                    }
                }
            }
            else -> {
                EventTracker.trackedEvents
                AnalyticsTracker.sendEvent("MOVED_BACK", "TAP", "HeaderButton")
                // The flags are checked in the order fromHome, fromSearch, fromFuel, and only the
                // first true one is acted on. A missing flag counts as false.
                val bundle: Bundle =
                    Bundle().apply {
                        if (fragment.viewModel.savedStateHandle.get<Boolean>("fromHome") ?: false) {
                            // The flag is removed so that it is used only once. The destination is
                            // then popped inclusively and pushed again with this bundle, which
                            // carries viewType 1, 3 or 2 according to the flag, put before
                            // navigate.
                            fragment.viewModel.savedStateHandle.remove<Boolean>("fromHome")
                            NavHostFragment.findNavController(fragment).popBackStack(R.id.evveFenFragment, true)
                            putString("viewType", "1")
                            NavHostFragment.findNavController(fragment).navigate(R.id.evveFenFragment, this, null)
                        } else if (fragment.viewModel.savedStateHandle.get<Boolean>("fromSearch") ?: false) {
                            fragment.viewModel.savedStateHandle.remove<Boolean>("fromSearch")
                            NavHostFragment.findNavController(fragment).popBackStack(R.id.searchSsFragment, true)
                            putString("viewType", "3")
                            NavHostFragment.findNavController(fragment).navigate(R.id.searchSsFragment, this, null)
                        } else if (fragment.viewModel.savedStateHandle.get<Boolean>("fromFuel") ?: false) {
                            fragment.viewModel.savedStateHandle.remove<Boolean>("fromFuel")
                            NavHostFragment.findNavController(fragment).popBackStack(R.id.evveFenFragment, true)
                            putString("viewType", "2")
                            NavHostFragment.findNavController(fragment).navigate(R.id.evveFenFragment, this, null)
                        } else {
                            // With no origin flag set, the screen goes up one level. A
                            // NavHostController goes through the New Relic NavigationController
                            // wrapper rather than calling navigateUp directly.
                            NavHostFragment.findNavController(fragment).also { navController ->
                                if (navController !is NavHostController) {
                                    navController.navigateUp()
                                } else {
                                    NavigationController.navigateUp(navController)
                                }
                            }
                        }
                    }
            }
        }
    }
}
