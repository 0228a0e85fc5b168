/*
 * Implements one function type that the home fragment can pass as a click listener, observer or
 * dialog callback. The constructor id chooses the behaviour, and arg carries the observed or
 * clicked value where one is used. Most branches log an analytics event and navigate through the
 * fragment's nav controller, while others call static helpers on the fragment. Work that suspends
 * is launched in the view lifecycle scope, so it is cancelled when the fragment's view is
 * destroyed. Several ids share an action, for example 0 and 14, or 15, 16 and 19.
 */
package app.home2

import android.content.Intent
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import app.api.model.BestMyss
import app.api.model.NotificationSource
import app.engagement.AppPreferences
import app.engagement.EventTracker
import android.graphics.RenderEffect
import app.home3.EvveFenItemFunction
import app.webview.CallbackClickListener
import jp.co.lantera.ui.view.customView.MySSDialogFragment
import jp.co.lantera.ui.view.home.HomeFragment
import jp.quavalor.popinfo.sdk.PopinfoUtils
import kotlinx.coroutines.launch

/**
 * Home screen callbacks (view clicks, observers and dialog results); [id] selects which one runs.
 */
class HomeClickHandler(
    val fragment: HomeFragment,
    val id: Int,
) : (Any?) -> Unit {
    /**
     * Only id 7 and the default branch read arg. Both cast it without a check, so a value of
     * another type throws.
     */
    override fun invoke(arg: Any?) {
        when (this.id) {
            0 -> HomeFragment.onDpayLimitClicked(this.fragment)
            1 -> HomeFragment.showPointCardDialog(this.fragment)
            // This starts the banner reload loop that is bound to the STARTED state of the view
            // lifecycle.
            2 -> this.fragment.viewLifecycleOwner.lifecycleScope.launch {
                collectViewLifecycle(this@HomeClickHandler.fragment)
            }
            3 -> this.fragment.showUpdateDialog()
            4 -> this.fragment.viewLifecycleOwner.lifecycleScope.launch {
                loadHomeState(this@HomeClickHandler.fragment)
            }
            5 -> {
                // The alert's OK button runs PointSelectAction with id 4. The dialog message comes
                // from a string resource.
                val buttonTapped = PointSelectAction(this.fragment, 4)
                val message = this.fragment.getString(2132017608)
                this.fragment.showAlertDialog(null, message, "OK", CallbackClickListener(5) { buttonTapped.invoke() })
            }
            6 -> this.fragment.viewLifecycleOwner.lifecycleScope.launch {
                handleDeepLink(this@HomeClickHandler.fragment)
            }
            7 -> {
                // A null station skips the overlay change below, but the banners are still
                // reloaded.
                val state = arg as BestMyss?
                if (state != null) {
                    // Only this one station code turns on the blurred overlay. Any other code
                    // clears the blur and hides the overlay.
                    if (state.code == "700565") {
                        // RenderEffect exists only from API 31, so older devices get the overlay
                        // without the blur.
                        if (Build.VERSION.SDK_INT >= 31) {
                            val renderEffect = RenderEffect.createBlurEffect(10f, 10f, Shader.TileMode.CLAMP)
                            this.fragment.binding.contentLayout.setRenderEffect(renderEffect)
                        }
                        // 0 is View.VISIBLE and 8 is View.GONE.
                        this.fragment.binding.overlayLayout.setVisibility(0)
                    } else {
                        if (Build.VERSION.SDK_INT >= 31) {
                            this.fragment.binding.contentLayout.setRenderEffect(null)
                        }
                        this.fragment.binding.overlayLayout.setVisibility(8)
                    }
                }
                this.fragment.viewLifecycleOwner.lifecycleScope.launch {
                    loadHomeState(this@HomeClickHandler.fragment)
                }
            }
            8 -> {
                EventTracker.sendEvent("InformationDialog", mapOf("MOVED_INFORMATION" to "TAP"))
                // The !! throws if no notification is held, so this id must fire only while one is
                // set.
                val notification =
                    this.fragment.homeViewModel.notificationRepository.notification.value!!
                val isShakenThanks = notification.category.contains("shaken_thanks", false)
                val notificationId = notification.notificationId
                val notificationSource = notification.type
                // A shaken-thanks notification opens its own URL in the web screen with the token
                // appended. Any other notification opens the notification screen by source value
                // and id.
                if (isShakenThanks) {
                    // For these two sources the read flag is updated on the device. The third
                    // source goes through the repository instead.
                    if (notificationSource == NotificationSource.FANSHIP || notificationSource == NotificationSource.INTEC) {
                        PopinfoUtils.updateReadFlag(this.fragment.context, notificationId.toLong())
                    }
                    if (notificationSource == NotificationSource.BRAZE) {
                        val model = this.fragment.homeViewModel
                        model.notificationRepository.loadPushMessage(notificationId, false, EvveFenItemFunction())
                    }
                    val token = AppPreferences.otoken
                    val extraQuery = AppPreferences.getExtraQuery()
                    val url = notification.url + "&otoken=" + token + extraQuery
                    this.fragment.findNavController().navigate(ActionHomeToCommit(url))
                } else {
                    this.fragment.findNavController().navigate(
                        ActionHomeToNotification(notificationSource.value, notificationId)
                    )
                }
                // Clearing the value after navigation stops the same notification from being
                // handled twice.
                this.fragment.homeViewModel.notificationRepository.notification.value = null
            }
            9 -> this.fragment.homeViewModel.refresh()
            10 -> {
                EventTracker.sendEvent("SSSentakuButton", mapOf("HOME_SSSENTAKU" to "TAP"))
                // The tag check stops a second selection dialog from stacking up when the button
                // is tapped repeatedly.
                if (this.fragment.parentFragmentManager.findFragmentByTag("MySSDialogFragment") == null) {
                    val dialog = MySSDialogFragment()
                    val bundle = Bundle().apply {
                        putBoolean("isShowEvveFen", true)
                    }
                    dialog.arguments = bundle
                    dialog.show(this.fragment.parentFragmentManager, "MySSDialogFragment")
                    // Dismissing the dialog refreshes the view model through id 9. A selection
                    // goes to PointSelectAction with id 5.
                    dialog.dismissCallback = HomeClickHandler(this.fragment, 9)
                    dialog.selectionCallback = PointSelectAction(this.fragment, 5)
                }
            }
            11 -> this.fragment.findNavController().navigate(ActionHomeToEvveFen())
            12 -> HomeFragment.onRennoRiaClicked(this.fragment)
            13 -> HomeFragment.onRennoRiaClicked(this.fragment)
            14 -> HomeFragment.onDpayLimitClicked(this.fragment)
            15 -> this.fragment.findNavController().navigate(ActionHomeToTheCard(null))
            16 -> this.fragment.findNavController().navigate(ActionHomeToTheCard(null))
            17 -> {
                EventTracker.logEvent("CouponButton", mapOf("MOVED_COUPON" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToCouponList(null))
            }
            18 -> {
                EventTracker.logEvent("PrepaidButton", mapOf("MOVED_PREPAID" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToCarWash(null))
            }
            19 -> {
                EventTracker.logEvent("TheCardButton", mapOf("MOVED_THECARD" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToTheCard(null))
            }
            20 -> {
                EventTracker.logEvent("ShakenButton", mapOf("MOVED_SHAKEN" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToCommit(null))
            }
            21 -> {
                EventTracker.logEvent("CarMainteButton", mapOf("MOVED_CARMEINTE" to "TAP"))
                this.fragment.findNavController().navigate(ActionOnlyNavDirections(2131361867))
            }
            22 -> {
                EventTracker.logEvent("CarLeaseButton", mapOf("MOVED_CARLEASE" to "TAP"))
                this.fragment.findNavController().navigate(HomeToCarLeaseAction(null))
            }
            23 -> {
                EventTracker.logEvent("DenkiButton", mapOf("MOVED_DENKI" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToElectric(null))
            }
            24 -> {
                EventTracker.logEvent("CouponButton", mapOf("MOVED_COUPON" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToCouponList(null))
            }
            25 -> {
                EventTracker.logEvent("PrepaidButton", mapOf("MOVED_PREPAID" to "TAP"))
                this.fragment.findNavController().navigate(ActionHomeToCarWash(null))
            }
            26 -> HomeFragment.showPointCardDialog(this.fragment)
            else -> {
                // The default branch treats arg as a URL string and hands it to any app that can
                // view it. startActivity throws ActivityNotFoundException if no app can.
                val url = arg as String
                EventTracker.logEvent("BannerButton", mapOf("LINK_OPEN" to "TAP"))
                this.fragment.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(url)
                    )
                )
            }
        }
    }

}
