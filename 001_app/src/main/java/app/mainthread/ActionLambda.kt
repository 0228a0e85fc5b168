/*
 * Bundles many unrelated callbacks into one function object: each instance holds a target, an
 * integer kind and an argument, and invoke casts those two values, plus the call's input p1, to
 * the types its kind expects. The kinds remove a pending handler post, pick and publish the home
 * notification from Braze cards and FANSHIP messages, handle splash, agreement and QR API results,
 * refresh coupons, react to notification taps, shape navigation, and complete a future from a
 * finished Deferred. Kinds 1 and 3 pass their result on to another ActionLambda held as target, so
 * instances can be chained. The splash and agreement result kinds share AppPreferences' "error"
 * code and "retryCount", which choose between a retry dialog and a finishing action.
 */
package app.mainthread

import android.content.Context
import android.view.View
import android.os.Handler
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.Navigator
import androidx.recyclerview.widget.RecyclerView
import app.api.UserInfoApiConfig
import app.api.model.CarQRReaderAPIResponse
import app.api.model.CategoryNotification
import app.api.model.Coupon
import app.api.model.NotificationSource
import app.api.model.PrivacyPolicyChangesResponse
import app.api.model.UserInfoAPIResponse
import app.api.model.UserRegistrationUpdateAPIResponse
import app.callbacks2.FlagHolder
import app.callbacks2.SplashFinishAction
import app.callbacks2.SplashObserver
import app.callbacks2.SplashSetupCoroutine
import app.util.AppUtils
import app.coupon2.CouponAdapter
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.engagement.MessageRepository
import app.image.showErrorIfActive
import app.qr.QrDialogClickListener
import app.result.ResultWrapper
import app.startup.AgreementCallback
import app.startup.AgreementResultHandler
import app.tasks.DispatchRunnable
import app.webview.BaseWebFragment
import app.webview.EvaluateScriptCoroutine
import app.webview.asBlock
import com.braze.models.cards.Card
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.util.Date
import java.util.concurrent.CancellationException
import jp.co.lantera.Notification.NotificationInfomation as NotificationInfo
import jp.co.lantera.R
import jp.co.lantera.ui.view.SplashFragment
import jp.co.lantera.ui.view.coupon.CouponListFragment
import jp.co.lantera.ui.view.firstStartUp.AgreementFragment
import jp.co.lantera.ui.view.notification.NotificationListFragment
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity
import jp.co.lantera.ui.view.qr.QrReadActivity
import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.data.PopinfoMessage
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.launch
import mapper.buildCardModel
import notifications.NotificationListCallback
import notifications.NotificationListHostFragment

/**
 * target and argument are stored untyped and cast inside invoke, so each creator must pair them
 * with the kind whose branch expects those types, or the cast throws ClassCastException at call
 * time.
 */
public class ActionLambda(
    public val target: Any?,
    public val kind: Int,
    public val argument: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Binds a notification-taking function to one notification under kind 10, so the result can be
     * invoked later with any p1 and still call the function with that fixed notification.
     */
    public constructor(
        function: (NotificationInfo) -> Unit,
        notification: NotificationInfo,
    ) : this(function as Lambda<*>, 10, notification)

    /**
     * Every branch returns Unit except kind 16, which returns a back-stack entry, a destination or
     * null.
     */
    override operator fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val dispatcher = target as HandlerDispatcher
                // p1 is ignored. Only the pending resume is removed from the handler, which the
                // dispatcher keeps private.
                val handler = dispatcher.javaClass.getDeclaredField("handler").apply { isAccessible = true }.get(dispatcher) as Handler
                // removeCallbacks drops every queued post of this exact Runnable instance and does
                // nothing when none is pending.
                handler.removeCallbacks(argument as Runnable)
                Unit
            }
            1 -> {
                // Kind 1 picks one card out of the list, keeping only cards that are newer than
                // the stored date and not yet viewed, and passes the pick, or null, to the chained
                // callback.
                val cards = p1 as List<Card>
                val date = argument as Date
                val callback = target as ActionLambda

                // The three slots rank the candidates: a top_info card, then a
                // carwash_charge_expired card, then a card in MessageRepository.shakenCategories.
                var bestMyss: Card? = null
                var shakenReplace: Card? = null
                var shakenOneDateReplace: Card? = null

                // Keeps the newest unviewed card of each group, a card falling through to the next group
                for (card in cards) {
                    // card.updated is in seconds and Date takes milliseconds, so 1_700_000_000
                    // becomes 1_700_000_000_000. Only cards strictly after the cutoff pass.
                    if (Date(card.updated * 1000).after(date) && !card.viewed) {
                        // A missing extra gives null, and null.toBoolean() is false. Only the text
                        // "true", in any letter case, counts as true.
                        val topInfo = card.extras["top_info"].toBoolean()
                        val category = card.extras["category"] ?: ""
                        // A slot starts at 0L, so a card whose updated is 0 or less never fills
                        // it. A top_info card that is not newer than bestMyss is still tested
                        // against the two category slots.
                        if (topInfo && (bestMyss?.updated ?: 0L) < card.updated) {
                            bestMyss = card
                        } else if (category == "carwash_charge_expired"
                            && (shakenReplace?.updated ?: 0L) < card.updated
                        ) {
                            shakenReplace = card
                        } else if (MessageRepository.shakenCategories.contains(category)
                            && (shakenOneDateReplace?.updated ?: 0L) < card.updated
                        ) {
                            shakenOneDateReplace = card
                        }
                    }
                }

                // Priority is fixed, not by time: a top_info card wins even when a shaken card is
                // newer. With no matching card at all, the callback gets null.
                callback.invoke(bestMyss ?: shakenReplace ?: shakenOneDateReplace)
                Unit
            }
            2 -> {
                // Kind 2 chooses between the newest Braze card (p1) and the FANSHIP message
                // (target) and writes the winner into repository.notification.
                val card = p1 as Card?
                val repository = argument as MessageRepository
                val fanShipMessage1 = target as PopinfoMessage?
                if (fanShipMessage1 == null && card == null) {
                    // With neither source present, the notification is cleared and no tracking
                    // event is sent.
                    repository.notification.value = null
                } else {
                    // With only one source present, that source is shown without any priority
                    // check.
                    if (fanShipMessage1 != null && card == null) {
                        repository.notification.value = CategoryNotification(
                            NotificationSource.FANSHIP,
                            fanShipMessage1.category,
                            fanShipMessage1.id.toString(),
                            fanShipMessage1.title,
                            fanShipMessage1.content,
                            fanShipMessage1.url,
                            fanShipMessage1.contentType == "text/html"
                        )
                    } else if (fanShipMessage1 == null && card != null) {
                        // The card's category is asserted non-null here and in every Braze branch
                        // below, so a built card with no category throws.
                        val cardModel = buildCardModel(repository.context, card
                        )
                        repository.notification.value = CategoryNotification(
                            NotificationSource.BRAZE,
                            cardModel.category!!,
                            cardModel.id,
                            cardModel.title,
                            cardModel.detail,
                            cardModel.url,
                            false
                        )
                    } else if (card != null && card.extras?.get("top_info") != null && card.extras?.get(
                            "top_info"
                        ).toBoolean()
                    ) {
                        // With both sources present, a card flagged top_info takes precedence over
                        // the FANSHIP message whatever their times and categories.
                        val cardModel: NotificationInfo =
                            buildCardModel(repository.context, card)
                        repository.notification.value = CategoryNotification(
                            NotificationSource.BRAZE,
                            cardModel.category!!,
                            cardModel.id,
                            cardModel.title,
                            cardModel.detail,
                            cardModel.url,
                            false
                        )
                    } else {
                        // A missing message or card category becomes "" before the two are
                        // compared.
                        val categoryPop: String = fanShipMessage1?.category ?: ""
                        val categories: Set<String> = MessageRepository.shakenCategories
                        // Any "shaken_" prefix is collapsed to "shaken", so "shaken_a" and
                        // "shaken_b" count as the same category.
                        val categoryPopShaken = if (categoryPop.startsWith("shaken_")) {
                            "shaken"
                        } else {
                            categoryPop
                        }
                        val categoryBraze: String = card?.extras?.get("category") ?: ""
                        val categoryBrazeShaken = if (categoryBraze.startsWith("shaken_")) {
                            "shaken"
                        } else {
                            categoryBraze
                        }

                        val bothAreShaken = categoryPopShaken == categoryBrazeShaken
                        if (bothAreShaken) {
                            // sentTime is compared in milliseconds against updated in seconds
                            // times 1000. For example, 1_700_000_000_500 against 1_700_000_000 ×
                            // 1000 = 1_700_000_000_000 picks FANSHIP, and an exact tie also goes
                            // to FANSHIP.
                            if ((fanShipMessage1?.sentTime ?: 0L) >= (card?.updated
                                    ?: 0L) * 1000
                            ) {
                                repository.notification.value = CategoryNotification(
                                    NotificationSource.FANSHIP,
                                    fanShipMessage1!!.category,
                                    fanShipMessage1.id.toString(),
                                    fanShipMessage1.title,
                                    fanShipMessage1.content,
                                    fanShipMessage1.url,
                                    fanShipMessage1.contentType == "text/html"
                                )
                            } else {
                                val cardModel = buildCardModel(repository.context, card!!
                                )
                                repository.notification.value = CategoryNotification(
                                    NotificationSource.BRAZE,
                                    cardModel.category!!,
                                    cardModel.id,
                                    cardModel.title,
                                    cardModel.detail,
                                    cardModel.url,
                                    false
                                )
                            }
                        } else {
                            val categoryPopPriority =
                                repository.categoryPriority(categoryPopShaken)
                            val categoryBrazePriority =
                                repository.categoryPriority(categoryBrazeShaken)
                            // When the FANSHIP category's priority value is greater than or equal
                            // to the Braze one, the Braze card is shown, so a tie goes to Braze
                            // here, unlike the time comparison above.
                            if (categoryPopPriority >= categoryBrazePriority) {
                                //BRAZE
                                val cardModel: NotificationInfo =
                                    buildCardModel(repository.context, card!!)
                                repository.notification.value = CategoryNotification(
                                    NotificationSource.BRAZE,
                                    cardModel.category!!,
                                    cardModel.id,
                                    cardModel.title,
                                    cardModel.detail,
                                    cardModel.url,
                                    false
                                )
                            } else {
                                repository.notification.value = CategoryNotification(
                                    NotificationSource.FANSHIP,
                                    fanShipMessage1!!.category,
                                    fanShipMessage1.id.toString(),
                                    fanShipMessage1.title,
                                    fanShipMessage1.content,
                                    fanShipMessage1.url,
                                    fanShipMessage1.contentType == "text/html"
                                )
                            }

                        }
                    }
                    // Sent once for every call in which at least one source was present, whichever
                    // one won.
                    EventTracker.sendSimpleEvent("HOME_INFORMATION")
                }
                Unit
            }
            3 -> {
                // Kind 3 turns the card into a NotificationInfo with the repository's context, or
                // passes null along, and forwards it to the chained ActionLambda.
                val card = p1 as Card?

                (target as ActionLambda).invoke(
                    if (card != null) buildCardModel((argument as MessageRepository).context, card
                    ) else null
                )
                Unit
            }
            4 -> {
                val result = p1 as ResultWrapper<*>
                // A ResultFailure value is the error; any other value is the UserRegistrationUpdateAPIResponse
                val observer = target as SplashObserver

                (result.value as? UserRegistrationUpdateAPIResponse)?.let { data ->
                    val tsid = AppPreferences.cachedTsid
                    // The new tsid and otoken are stored before the observer is notified, so
                    // anything it triggers already sees them.
                    AppPreferences.setTsid(data.tsid)
                    AppPreferences.setOtoken(data.otoken)
                    // Only a myssstatus of exactly 1 sets the shared FlagHolder to true. Both
                    // paths pass the same FlagHolder object to the observer.
                    if (data.myssstatus == 1) {
                        FlagHolder.value = true
                        observer.invoke(FlagHolder)
                    } else {
                        FlagHolder.value = false
                        observer.invoke(FlagHolder)
                    }
                }
                val error = ResultWrapper.exceptionOrNull(result.value)
                if (error != null) {
                    // The stored "error" code decides the dialog action: 503 finishes through
                    // SplashFinishAction, and any other code counts one more retry and rebuilds an
                    // app.exception.ActionLambda with kind 4 and the same observer.
                    val numberError = AppPreferences.getInt("error")
                    val view = argument as SplashFragment
                    if (numberError == 503) {
                        view.showApiError(error, SplashFinishAction(view, 0))
                    } else {
                        AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                        view.showApiError(error, app.exception.ActionLambda(view, 4, observer)::invoke)
                    }
                }
                Unit
            }
            5 -> {
                // Kind 5 handles the user info response on the splash screen, with argument as the
                // action to run when the account is not being taken over.
                val result = p1 as ResultWrapper<*>
                // A ResultFailure value is the error; any other value is the UserInfoAPIResponse
                val nextAction = argument as app.exception.ActionLambda
                val fragment = target as SplashFragment

                (result.value as? UserInfoAPIResponse)?.let { data ->
                    if (data.isTakeOver()) {
                        // viewLifecycleOwner throws while the fragment has no view, so the method
                        // returns early instead. The error check below is skipped then, but a
                        // response value carries no error anyway.
                        if (!fragment.isAdded || fragment.view == null) {
                            return Unit
                        }
                        // Launching in the view's lifecycle scope cancels SplashSetupCoroutine
                        // when the view is destroyed.
                        fragment.viewLifecycleOwner.lifecycleScope.launch(
                            block = SplashSetupCoroutine(fragment, null)
                        )
                    } else {
                        nextAction.invoke()
                    }
                }

                val error = ResultWrapper.exceptionOrNull(result.value)
                if (error != null) {
                    val numberError = AppPreferences.getInt("error")
                    // The same 503 rule as kind 4 applies here, but the finishing action uses mode
                    // 1 and the retry keeps kind 5 with the same nextAction.
                    if (numberError == 503) {
                        fragment.showApiError(error, SplashFinishAction(fragment, 1))
                    } else {
                        AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                        fragment.showApiError(error, app.exception.ActionLambda(fragment, 5, nextAction)::invoke)
                    }
                }
                Unit
            }
            6 -> {
                // Kind 6 launches EvaluateScriptCoroutine in the fragment's view scope with the
                // stored argument string and the incoming value, so it is cancelled when the view
                // goes away.
                val value = p1 as String
                val fragment = target as BaseWebFragment
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = EvaluateScriptCoroutine(fragment, argument as String, value, null).asBlock()
                )
                Unit
            }
            7 -> {
                // Kind 7 reloads the coupon adapter. A null array empties it instead of keeping
                // stale coupons.
                val coupons = p1 as Array<Coupon>?

                val adapter = target as CouponAdapter

                if (coupons != null) {
                    // The shop name comes from the current ssStatusLive value and falls back to ""
                    // when there is no status.
                    adapter.ssName = (argument as CouponListFragment).mySSViewModel.value
                        .ssStatusLive.value?.name ?: ""
                    adapter.couponList = coupons
                    // notifyDataSetChanged rebinds every row, because the whole array is replaced.
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.ssName = ""
                    adapter.couponList = emptyArray()
                    adapter.notifyDataSetChanged()
                }
                Unit
            }
            8 -> {
                // Kind 8 handles the registration update on the agreement screen, with argument as
                // the Context used for a retry.
                val result = p1 as ResultWrapper<*>
                // A ResultFailure value is the error; any other value is the UserRegistrationUpdateAPIResponse
                val fragment = target as AgreementFragment

                (result.value as? UserRegistrationUpdateAPIResponse)?.let { data ->
                    fragment.agreementViewModel.checkFirstBootFanShip()

                    val tsid = AppPreferences.cachedTsid
                    AppPreferences.setTsid(data.tsid)
                    AppPreferences.setOtoken(data.otoken)

                    // The loading flag is set before the user info request starts.
                    // AgreementResultHandler with mode 0 receives that request's result.
                    fragment.agreementViewModel.loading.value = true
                    AppUtils.execute(UserInfoApiConfig(), AgreementResultHandler(fragment, 0))
                }

                val error = ResultWrapper.exceptionOrNull(result.value)

                if (error != null) {
                    // checkFirstBootFanShip runs on both the success and the error path.
                    fragment.agreementViewModel.checkFirstBootFanShip()
                    val numberError = AppPreferences.getInt("error")
                    if (numberError == 503) {
                        fragment.showApiError(error, AgreementCallback(fragment, 2))
                    } else {
                        // A code other than 503 counts one more retry and rebuilds the retry
                        // action with kind 18 and the stored Context.
                        AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                        fragment.showApiError(
                            error,
                            app.exception.ActionLambda(fragment, 18, argument as Context)::invoke
                        )
                    }
                }
                Unit
            }
            9 -> {
                // Kind 9 handles the privacy policy changes response, passing a success on to the
                // handler held as target.
                val result = p1 as ResultWrapper<*>
                // A ResultFailure value is the error; any other value is the PrivacyPolicyChangesResponse
                val handler = target as AgreementResultHandler

                (result.value as? PrivacyPolicyChangesResponse)?.let { data ->
                    handler.invoke(data)
                }
                val error = ResultWrapper.exceptionOrNull(result.value)

                if (error != null) {
                    val view = argument as AgreementFragment
                    // Loading is dismissed before either error dialog.
                    view.dismissLoading()
                    // The retry limit is kept here. Starting from 0, failures at counts 0 to 3
                    // each store error 400 and offer a retry dialog, so four retries in all. The
                    // fifth failure sees 4, resets the count to 0 and stores 503 with the
                    // maintenance message.
                    if (AppPreferences.getInt("retryCount") < 4) {
                        AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                        AppPreferences.setError(400)
                        AppPreferences.setErrorMessage(view.getString(R.string.api_policy_egreement_server_error))
                        view.showApiError(
                            error,
                            app.exception.ActionLambda(view, 19, handler)::invoke
                        )
                    } else {
                        AppPreferences.setRetryCount(0)
                        AppPreferences.setError(503)
                        AppPreferences.setErrorMessage(view.getString(R.string.api_confirm_server_maintenance))
                        view.showApiError(error, AgreementCallback(view, 3))
                    }
                }
                Unit
            }
            // Kind 10 ignores p1 and calls the function bound by the secondary constructor with
            // its stored notification.
            10 -> {
                (target as ((NotificationInfo) -> Unit)).invoke(argument as NotificationInfo)
                Unit
            }
            11 -> {
                // Kind 11 reacts to a tap on a notification row.
                val item = p1 as NotificationInfo

                // The log tag is the runtime class name of the RecyclerView, and the message
                // includes the item's sscd.
                LogInstrumentation.v(
                    (target as RecyclerView).javaClass.name,
                    "お知らせをタップ sscd:[${item.sscd}]"
                )
                // requireParentFragment throws when the host has no parent. A parent of any other
                // type makes the tap open nothing.
                val parent = (argument as NotificationListHostFragment).requireParentFragment()
                val notificationListFragment = parent as? NotificationListFragment
                notificationListFragment?.openNotification(item)
                Unit
            }
            12 -> {
                // Kind 12 ignores p1 and opens the stored URL for the activity's messageId.
                // InvalidArgumentException from the call is caught, so Unit is returned either
                // way.
                try {
                    val activity = target as NotificationDetailActivity
                    PopinfoUiUtils.openUrl(
                        activity,
                        argument as String,
                        activity.messageId
                    )
                } catch (e: InvalidArgumentException) {
                }
                Unit
            }
            13 -> {
                // Kind 13 handles the car QR reader result, with argument as a BooleanRef shared
                // with the DispatchRunnable.
                val result = p1 as ResultWrapper<*>
                // A ResultFailure value is the error; any other value is the CarQRReaderAPIResponse
                val activity = target as QrReadActivity

                (result.value as? CarQRReaderAPIResponse)?.let { data ->
                    val ref = argument as Ref.BooleanRef
                    // runOnUiThread runs the DispatchRunnable at once when already on the UI
                    // thread and posts it otherwise.
                    activity.runOnUiThread(DispatchRunnable(activity, data, ref, 2))
                }
                val error = ResultWrapper.exceptionOrNull(result.value)

                if (error != null) {
                    // The error is shown through showErrorIfActive with QrDialogClickListener mode
                    // 2 as the dialog's listener.
                    activity.showErrorIfActive(error, QrDialogClickListener(activity, 2))
                }
                Unit
            }
            14 -> {
                // Kind 14 clears the view model's loading flag before handing the item to the
                // stored callback.
                val item = p1 as NotificationInfo
                val viewModel = target as NotificationListViewModel
                viewModel.loading.value = false
                (argument as NotificationListCallback).invoke(item)
                Unit
            }
            15 -> {
                // Kind 15 configures the NavOptions for navigating to the destination held as
                // target.
                val builder = p1 as NavOptionsBuilder
                // No enter or exit animation.
                builder.anim {
                    enter = -1
                    exit = -1
                    popEnter = -1
                    popExit = -1
                }
                val destination = target as NavDestination
                if (destination is NavGraph) {
                    val controller = argument as NavController
                    // Pops up to the start destination unless the current parent is in the hierarchy
                    val parent = controller.currentDestination?.parent
                    // The walk covers the destination and each of its ancestors. When there is no
                    // current destination, parent is null and matches nothing, so the pop is
                    // always added.
                    if (generateSequence(destination as NavDestination) { it.parent }.none { it == parent }) {
                        // The start is found by descending from the root graph through each nested
                        // graph's startDestination until a non-graph node is reached. A missing
                        // start id makes the !! throw.
                        var start: NavDestination = controller.graph
                        while (start is NavGraph) start = start.findNode(start.startDestination)!!
                        // The empty block keeps inclusive at false, so the start destination
                        // itself stays on the back stack.
                        builder.popUpTo(start.id) {}
                    }
                }
                Unit
            }
            // Kind 16 navigates one back-stack entry with the navigator held as target.
            16 -> {
                val entry = p1 as NavBackStackEntry
                var result: Any? = null
                val destination = entry.destination
                val navigator = target as Navigator<NavDestination>
                // The NavOptions come from argument and may be null. No navigator extras are
                // passed.
                val newDestination = navigator.navigate(destination, entry.arguments, argument as NavOptions?, null)
                if (newDestination != null) {
                    // Navigation 2.3.5 makes back-stack entries inside its NavController: a changed
                    // destination is given back as it is.
                    result = if (newDestination == destination) entry else newDestination
                }
                // Unlike the other kinds, this returns a value. It is null when the navigator
                // returns null, and it is the same entry when the destination is unchanged.
                result
            }
            else -> {
                // Every kind outside 0–16 lands here, so target must be a Completer.
                val error = p1 as Throwable?
                val completer = target as CallbackToFutureAdapter.Completer<Any?>

                // Completes the future from the Deferred's outcome. p1 is the Throwable the job
                // ended with, or null when it succeeded.
                if (error != null) {
                    // On the JVM, the kotlinx coroutines CancellationException is this
                    // java.util.concurrent class, so a cancelled coroutine cancels the future
                    // rather than failing it.
                    if (error is CancellationException) {
                        completer.setCancelled()
                    } else {
                        // Any other error fails the future with that same exception.
                        completer.setException(error)
                    }
                } else {
                    // A null error is taken as completion, so the job must be complete: an
                    // unfinished one throws, and a failed one rethrows its exception.
                    @OptIn(ExperimentalCoroutinesApi::class)
                    completer.set((argument as Deferred<*>).getCompleted())
                }
                Unit
            }
        }
    }
}
