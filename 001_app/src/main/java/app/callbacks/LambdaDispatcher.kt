/*
 * Packs many unrelated callbacks into one Function1. The kind given at construction picks a branch
 * of invoke, target is the object that branch acts on, and p1 is the value the caller passes in.
 * Each branch casts target, and p1 where it uses it, to the type it expects, so a mismatched kind,
 * target or argument fails with ClassCastException at call time. Most branches return Unit; kind
 * 20 returns a Boolean, and any kind outside 0 to 21 returns a new BackStackEntryObserver. Nothing
 * is kept between calls beyond the two constructor values.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.core.view.ViewCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.work.impl.utils.futures.SettableFuture
import app.home3.ErrorState
import app.home3.HomeCallback
import app.home3.ViewModelAction
import app.analytics.AnalyticsTracker
import app.api.model.UserInfoAPIResponse
import app.image.showError
import app.image.showTakeOverDialog
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.callbacks2.TakeOverResultHandler
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.common.AvoidTakeOverDialogFragment as ShakenshoTakeOverNgDialog
import app.settings.SettingsDialog
import app.startup.PrivacyDialogFragment
import ui.common.BackStackEntryObserver
import app.webview.ActivityClickListener
import app.webview.BaseActivity
import app.webview.ToggleLoadingCoroutine
import app.webview.ViewModelFragment

import jp.co.lantera.MainApplication
import jp.co.lantera.ui.view.MaintenanceFragment
import jp.co.lantera.ui.view.MyPageFragment
import jp.co.lantera.ui.view.evvefen.EvveFenExFragment
import jp.co.lantera.ui.view.evvefen.EvveFenNoBottomBarFragment
import jp.co.lantera.ui.view.home.service.CommitPageFragment
import jp.co.lantera.ui.view.push.CustomPopinfoPopup
import jp.co.lantera.ui.view.qr.QrReadActivity
import jp.co.lantera.ui.view.settings.VersionInfomationFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import jp.co.lantera.ui.viewmodel.HomeViewModel
import jp.co.lantera.ui.viewmodel.MainViewModel
import jp.quavalor.popinfo.sdk.Popinfo

import com.braze.models.cards.Card
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.launch

import kotlin.coroutines.resume

/**
 * kind is fixed at construction, so one instance always performs the same action each time it is
 * invoked.
 */
class LambdaDispatcher(val kind: Int, val target: Any?) : Function1<Any?, Any?> {

    /**
     * Wraps a no-argument function as kind 13, whose branch ignores p1 and just calls it.
     */
    constructor(function: Function0<*>) : this(13, function)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Resuming hands Unit to the coroutine suspended on this continuation.
                val b = target as CancellableContinuation<Unit>
                b.resume(Unit)
                return Unit
            }
            1 -> {
                // p1 is the new token, possibly null, and it is passed to Popinfo along with the
                // application context.
                Popinfo.setToken((target as MainApplication).applicationContext, p1 as String?)
                return Unit
            }
            // complete() marks the job done; a job that is already completing or cancelled is left
            // as it was, because complete() then returns false.
            2 -> {
                (target as CompletableJob).complete()
                return Unit
            }
            3 -> {
                // p1 must be a list of Card. Only cards not yet viewed are marked, and the
                // callback in target runs afterwards even when the list is empty or every card was
                // already viewed.
                val list = p1 as List<*>
                val b = target as Function0<*>
                val lst = list.filter { !(it as Card).viewed }
                for (item in lst) {
                    val card = item as Card
                    card.viewed = true
                }
                b.invoke()
                return Unit
            }
            4 -> {
                AnalyticsTracker.track("DIALOG_CLOSE", "TAP", "ShakenshoTakeOverNgOkButton")
                val b1 = target as ShakenshoTakeOverNgDialog
                b1.dismiss()
                return Unit
            }
            5 -> {
                EventTracker.send("MaintenanceDetailButton", mapOf(Pair("MOVED_MAINTENANCEDETAIL", "TAP")))
                val uri = Uri.parse("https://info.service.example/news")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                val b = target as MaintenanceFragment
                // startActivity needs the fragment to be attached; the intent opens the page in
                // whichever app handles the view action.
                b.startActivity(intent)
                return Unit
            }
            6 -> {
                val flag = p1 as Boolean?
                val b = target as MyPageFragment
                // The take-over check's result: true opens the take-over page, false or null the
                // dialog that it cannot be taken over. Launching in the view lifecycle scope ties
                // the update to the view's lifetime.
                b.viewLifecycleOwner.lifecycleScope.launch { TakeOverResultHandler(flag == true, b).handle() }
                return Unit
            }
            7 -> {
                val flag = p1 as Boolean?
                val b = target as ViewModelFragment
                // Cancelling the previous job first keeps one toggle coroutine per fragment. The
                // new job is stored so that the next call can cancel it, and flag is passed on
                // even when it is null.
                b.loadingJob?.cancel()
                b.loadingJob = b.viewLifecycleOwner.lifecycleScope.launch(block = ToggleLoadingCoroutine(flag, b, null))
                return Unit
            }
            8 -> {
                // result.value holds either a ResultFailure or the user info response, as the cast
                // below requires.
                val result = p1 as ResultWrapper<*>
                val b = target as BaseActivity
                // A success value must be a UserInfoAPIResponse; a null success value fails the cast.
                if (result.value !is ResultFailure && (result.value as UserInfoAPIResponse).isTakeOver()) {
                    b.showTakeOverDialog()
                }
                // Runs apart from the take-over check. A failure shows the error with listener 0
                // when the stored "error" value is 503. Otherwise it raises the stored retry count
                // by one (2 becomes 3) and uses listener 1.
                val e = ResultWrapper.exceptionOrNull(result.value)
                if (e != null) {
                    if (AppPreferences.getInt("error") == 503) {
                        b.showError(e, ActivityClickListener(b, 0))
                    } else {
                        AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                        b.showError(e, ActivityClickListener(b, 1))
                    }
                }
                return Unit
            }
            9 -> {
                // Kinds 9 and 10 send the same tracking and make the same call; they differ only
                // in the fragment type that target must be.
                AnalyticsTracker.track("MOVED_BACK", "TAP", "HeaderButton")
                val b = target as EvveFenExFragment
                b.onWebViewReady()
                return Unit
            }
            10 -> {
                AnalyticsTracker.track("MOVED_BACK", "TAP", "HeaderButton")
                val b = target as EvveFenNoBottomBarFragment
                b.onWebViewReady()
                return Unit
            }
            11 -> {
                val b = target as PrivacyDialogFragment
                b.dismiss()
                AnalyticsTracker.track("MOVED_PRIVACY_POLICY", "TAP", "PrivacyPolicyUpdateButton")
                return Unit
            }
            12 -> {
                AnalyticsTracker.track("MOVED_SUPPORT", "TAP", "HeaderButton")
                val b: Fragment = target as CommitPageFragment
                // A dialog already added under this tag is not shown a second time by a repeated
                // tap.
                if (b.parentFragmentManager.findFragmentByTag("SettingsDialog") == null) {
                    val settingsDialog = SettingsDialog()
                    settingsDialog.show(b.parentFragmentManager, "SettingsDialog")
                }
                return Unit
            }
            13 -> {
                val b = target as Function0<*>
                b.invoke()
                return Unit
            }
            // Kinds 14 and 15 both finish the target activity and ignore p1.
            14 -> {
                val b = target as CustomPopinfoPopup
                b.finish()
                return Unit
            }
            15 -> {
                val b = target as QrReadActivity
                b.finish()
                return Unit
            }
            16 -> {
                // Tracks the back tap, then navigates up from the version screen through
                // NavigationController.
                AnalyticsTracker.track("MOVED_BACK", "TAP", "HeaderButton")
                val b = target as VersionInfomationFragment
                val navController = NavHostFragment.findNavController(b)
                if (navController == null) {
                    navController!!.navigateUp()
                }
                else {
                    NavigationController.navigateUp(navController)
                }
                return Unit
            }
            17 -> {
                val value = p1 as Int?
                val b = target as RennoRiaViewModel
                // ssFlg becomes true only for 0. Null or any other number gives false, so 1 gives
                // false.
                b.ssFlg.value = value != null && value == 0
                return Unit
            }
            18 -> {
                val e = p1 as Throwable
                val b = target as HomeViewModel
                val events = b.eventChannel
                // The error is wrapped with a HomeCallback of kind 3 and emitted with tryEmit,
                // which does not suspend; the result of tryEmit is not checked.
                val callback = HomeCallback(b, 3)
                events.tryEmit(ErrorState(e, callback))
                return Unit
            }
            19 -> {
                val e = p1 as Throwable
                val b: BaseViewModel = target as MainViewModel
                val events = b.eventChannel
                // Same as kind 18 but for MainViewModel, with a ViewModelAction of kind 5 as the
                // error's action.
                val lambda = ViewModelAction(5, b)
                events.tryEmit(ErrorState(e, lambda))
                return Unit
            }
            20 -> {
                // Acts as a predicate over map entries: it gives true when the entry's view has a
                // transition name found in target. A null view, or a view with no transition name,
                // checks for null in the collection.
                val entry = p1 as Map.Entry<*, *>
                val names: Iterable<Any?> = target as Collection<Any?>
                val view = entry.value as View?
                return names.contains(view?.let { ViewCompat.getTransitionName(it) })
            }
            21 -> {
                // p1 tells how the job ended: null for success, a CancellationException for
                // cancellation, and any other Throwable for failure.
                val e = p1 as Throwable?
                // work-runtime's job future (internal) keeps its underlying future private: it is
                // read by name
                val b = target as com.google.common.util.concurrent.ListenableFuture<*>
                val underlying = b.javaClass.getDeclaredField("underlying")
                    .apply { isAccessible = true }.get(b) as SettableFuture<*>
                if (e == null) {
                    // On success the underlying future must already be complete; otherwise this
                    // throws IllegalArgumentException with the message that require() uses.
                    if (!underlying.isDone) throw IllegalArgumentException("Failed requirement.")
                }
                else if (e is CancellationException) {
                    underlying.cancel(true)
                }
                else {
                    // The cause is unwrapped when present, so listeners see the wrapped failure.
                    // An exception with no cause is set as it is.
                    underlying.setException(e.cause ?: e)
                }
                return Unit
            }
            else -> {
                // Reached for every kind other than 0 to 21. p1 must be a back stack entry, and a
                // new observer of kind 1 is returned instead of Unit.
                val entry = p1 as NavBackStackEntry
                val b = target as FragmentNavigator
                return BackStackEntryObserver(b, 1, entry)
            }
        }
    }
}
