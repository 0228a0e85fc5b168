/*
 * Runs one of many small no-argument actions chosen by caseIndex, casting target and argument to
 * whatever that case expects, so one class can serve as many different callbacks and factory
 * producers across screens. Cases 0 and 1 make synchronous HTTP requests inside invoke, build a
 * result through the config's createResult and pass it to a PostResultHandler. Most other cases
 * return a ViewModelProvider.Factory: the one from a lazily produced owner if it offers a default,
 * otherwise the fragment's own. The remaining cases start API calls through AppUtils.execute,
 * launch a coroutine, show a dialog, record the first-coupon countdown in shared preferences or
 * answer a geolocation request. If target or argument has the wrong type, the cast throws
 * ClassCastException.
 */
package app.exception

import app.api.HttpMethod
import app.api.ProfileApiConfig
import app.api.UserInfoApiConfig
import app.api.VersionApiConfig
import app.api.model.RennoRia
import app.api.model.UserRegistrationUpdateAPIResponse
import app.mainthread.ActionLambda as ApiResultLambda
import app.callbacks2.SplashHomeCoroutine
import app.callbacks2.SplashObserver
import app.config.AgreementUrlApiConfig
import app.coupon.CouponListSsLambda
import app.coupon.CouponUseFragment
import app.coupon.CouponUseFragment2
import app.engagement.AppPreferences
import app.evvefen.hilt.EvveFenDialogFragment
import app.home2.PointSelectAction
import app.home2.PostResultHandler
import app.startup.AgreementResultHandler
import app.startup.PrivacyDialogFragment
import app.util.AppUtils
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.webkit.GeolocationPermissions
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import jp.co.lantera.HistoryFragment
import jp.co.lantera.common.dateToString
import jp.co.lantera.ui.view.MyPageFragment
import jp.co.lantera.ui.view.SplashFragment
import jp.co.lantera.ui.view.coupon.CouponDetailFragment
import jp.co.lantera.ui.view.coupon.CouponListFragment
import jp.co.lantera.ui.view.customView.MySSDialogFragment
import jp.co.lantera.ui.view.evvefen.EvveFenFinishFragment
import jp.co.lantera.ui.view.evvefen.EvveFenFragment
import jp.co.lantera.ui.view.firstStartUp.AgreementFragment
import jp.co.lantera.ui.view.firstStartUp.DataSetupFragment
import jp.co.lantera.ui.view.firstStartUp.SignUpFragment
import jp.co.lantera.ui.view.fuel.RennoRiaFragment
import jp.co.lantera.ui.view.home.HomeFragment
import jp.co.lantera.ui.view.home.SSPaySettingsFragment
import jp.co.lantera.ui.view.home.TermsObUseFragment
import jp.co.lantera.ui.view.home.service.CarLeaseFragment
import jp.co.lantera.ui.view.home.service.CarLeaseSettingsFragment
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch

/**
 * Shared no-argument action; [caseIndex] selects which action runs on [target] and [argument].
 */
class ActionLambda(val target: Any?, val caseIndex: Int, val argument: Any?) : Lambda<Any?>(0), () -> Any? {
    /**
     * Returns Unit from the side-effect cases and a ViewModelProvider.Factory from the factory
     * cases, so a caller that needs the factory must cast the Any? result.
     */
    override fun invoke(): Any? {
        when (this.caseIndex) {
            0 -> {
                // target is the request config and argument is the handler that receives the
                // result.
                val config = this.target as VersionApiConfig
                var connection: HttpURLConnection? = null
                val method = config.httpMethod
                // A success, a non-200 status and a thrown exception each produce a result through
                // createResult, so the handler below gets a value in all three outcomes.
                val result = try {
                    // Opens a connection to a fixed address and wraps it in the monitoring agent's
                    // URLConnection instrumentation; only the HTTP method is taken from the
                    // config.
                    connection = URLConnectionInstrumentation.openConnection(
                        URL("https://cdn.app.example/json/banner.json").openConnection()
                    ) as HttpURLConnection
                    connection.requestMethod = method.value
                    connection.doInput = true
                    // Output is enabled only for methods other than GET, so a GET request is sent
                    // without a body.
                    connection.doOutput = method != HttpMethod.GET
                    // Both timeouts are in milliseconds: 30000 allows 30 seconds to connect and 30
                    // seconds for each read.
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    // Only status 200 counts as success. Any other code, including other 2xx codes
                    // such as 204, takes the message branch with the server's reason phrase.
                    if (connection.responseCode == 200) {
                        val stream: InputStream = connection.errorStream ?: connection.inputStream
                        val builder = StringBuilder()
                        val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                        // Lines are joined without their line breaks. This does not change JSON,
                        // because newlines between tokens are only whitespace.
                        while (true) {
                            val line = reader.readLine() ?: break
                            builder.append(line)
                        }
                        stream.close()
                        config.createResult(json = builder.toString())
                    } else {
                        config.createResult(message = connection.responseMessage)
                    }
                } catch (e: Exception) {
                    // Any exception, including a timeout or an I/O failure, becomes a message
                    // result that holds the exception's toString, meaning its class name followed
                    // by its message.
                    config.createResult(message = e.toString())
                } finally {
                    // Runs after every branch. connection is still null only if opening the
                    // connection failed before the assignment.
                    connection?.disconnect()
                }
                (this.argument as PostResultHandler).invoke(result)
                return Unit
            }

            1 -> {
                // Sends the same kind of request as case 0, but to config.url, and decodes the
                // body as an image instead of text.
                val config = this.target as ProfileApiConfig
                var connection: HttpURLConnection? = null
                val result = try {
                    val url = config.url
                    val method = config.httpMethod
                    connection = URLConnectionInstrumentation.openConnection(URL(url).openConnection()) as HttpURLConnection
                    connection.requestMethod = method.value
                    connection.doInput = true
                    connection.doOutput = method != HttpMethod.GET
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    if (connection.responseCode == 200) {
                        val stream: InputStream = connection.errorStream ?: connection.inputStream
                        // decodeStream returns null when the bytes cannot be decoded, so
                        // createResult can get a null bitmap even after a 200 response.
                        config.createResult(bitmap = BitmapFactoryInstrumentation.decodeStream(stream))
                    } else {
                        config.createResult(message = connection.responseMessage)
                    }
                } catch (e: Exception) {
                    config.createResult(message = e.toString())
                } finally {
                    connection?.disconnect()
                }
                (this.argument as PostResultHandler).invoke(result)
                return Unit
            }

            2 -> {
                // argument is the Lazy that produces the ViewModel owner; reading value here
                // resolves it when the factory is looked up. An owner that offers a default
                // factory supplies it. A null owner, or one without a default, falls back to the
                // fragment's own factory. Cases 3, 7, 9, 10, 13 to 17, 20 to 24, 26 to 28 and the
                // else branch repeat this pattern, each with a different fragment type.
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as HistoryFragment).defaultViewModelProviderFactory
            }

            3 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as MyPageFragment).defaultViewModelProviderFactory
            }
            // Case 4 passes the SplashObserver in argument to the fragment's checkFirstRun. A null
            // argument fails here because the cast is to a non-null type.
            4 -> {
                (this.target as SplashFragment).checkFirstRun(this.argument as SplashObserver)
                return Unit
            }

            5 -> {
                // nextAction may be null. ApiResultLambda is a different class imported under an
                // alias, so its case 5 is unrelated to this one; it receives the fragment and
                // nextAction once UserInfoApiConfig has run.
                val nextAction = this.argument as ActionLambda?
                val fragment = this.target as SplashFragment
                AppUtils.execute(UserInfoApiConfig(), ApiResultLambda(fragment, 5, nextAction))
                return Unit
            }

            6 -> {
                val fragment = this.target as SplashFragment
                // viewLifecycleOwner throws when the fragment has no view. The coroutine therefore
                // starts only while the fragment is added and its view exists; otherwise the
                // response is dropped without any error.
                if (fragment.isAdded() && fragment.getView() != null) {
                    // The view's lifecycle scope cancels the coroutine when the view is destroyed,
                    // even if the fragment object itself lives on.
                    val scope = fragment.viewLifecycleOwner.lifecycleScope
                    scope.launch(block = SplashHomeCoroutine(this.argument as UserRegistrationUpdateAPIResponse, fragment, null))
                }

                return Unit
            }

            7 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as SplashFragment).defaultViewModelProviderFactory
            }

            8 -> {
                // A null callback means nothing is granted and the request gets no answer from
                // this case.
                val callback = this.target as GeolocationPermissions.Callback?

                if (callback != null) {
                    // Grants geolocation to the origin in argument (allow = true) but does not
                    // keep the decision (retain = false), so the same origin is asked again next
                    // time.
                    callback.invoke(this.argument as String, true, false)
                    return Unit
                }

                return Unit
            }

            9 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as CouponUseFragment).defaultViewModelProviderFactory
            }

            10 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as CouponDetailFragment).defaultViewModelProviderFactory
            }

            11 -> {
                // Reads the current LiveData value, which can be null. A null object or null type
                // becomes 0, so it never starts the countdown.
                val rennoRia: RennoRia? = (this.target as CouponListFragment).viewModel.apiAccessRepository.rennoRiaLive.value

                // Only type 1 reaches the preference step; for example, type 0 goes straight to
                // the list action. CouponListSsLambda runs afterwards in every case.
                if ((rennoRia?.type ?: 0) == 1) {
                    val preferences: SharedPreferences = AppPreferences.preferences
                    // Only the first time: start the first-coupon countdown and remember when it began
                    if (preferences.getInt("firstCouponCountDownFlag", 0) == 0) {
                        preferences.edit().putInt("firstCouponCountDownFlag", 1).apply()
                        // The start time is stored as text in the yyyy/MM/dd HH:mm:ss pattern,
                        // with a four-digit year and a 24-hour clock.
                        preferences.edit().putString(
                            "FIRSTCOUPONTIME",
                            dateToString(Date(System.currentTimeMillis()), "yyyy/MM/dd HH:mm:ss")
                        ).apply()
                    }
                }

                (this.argument as CouponListSsLambda).invoke()
                return Unit
            }

            12 -> {
                // A new dialog is created on every call. target, which may be null, becomes its
                // arguments Bundle.
                val couponUseFragment: CouponUseFragment = CouponUseFragment()
                couponUseFragment.setArguments(this.target as Bundle?)
                val couponListFragment = this.argument as CouponListFragment
                // When the dialog is dismissed, CouponListSsLambda case 1 runs with the list
                // fragment, so closing the dialog goes back to the list.
                couponUseFragment.dismissCallback = CouponListSsLambda(couponListFragment, 1)
                // The dialog goes onto the list fragment's parent manager under this tag, so it
                // can be found there by name.
                couponUseFragment.show(couponListFragment.getParentFragmentManager(), "CouponCompletedDialogFragment")
                return Unit
            }

            13 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as CouponUseFragment2).defaultViewModelProviderFactory
            }

            14 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as MySSDialogFragment).defaultViewModelProviderFactory
            }

            15 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as EvveFenDialogFragment).defaultViewModelProviderFactory
            }

            16 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as EvveFenFinishFragment).defaultViewModelProviderFactory
            }

            17 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as EvveFenFragment).defaultViewModelProviderFactory
            }

            // Case 18 passes the Context in argument to the fragment's registerPopinfo.
            18 -> {
                (this.target as AgreementFragment).registerPopinfo(this.argument as Context)
                return Unit
            }

            19 -> {
                // The handler may be null; it is passed on unchanged as the target of the result
                // callback.
                val resultHandler = this.argument as AgreementResultHandler?
                val fragment = this.target as AgreementFragment
                val config = AgreementUrlApiConfig(4, false)
                // The method is set after construction, so the request uses GET whatever the
                // constructor set.
                config.httpMethod = HttpMethod.GET
                // The response goes to the aliased result class with its case 9, the handler as
                // target and the fragment as argument.
                AppUtils.execute(config, ApiResultLambda(resultHandler, 9, fragment))
                return Unit
            }

            20 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                // Case 20 is the factory lookup for AgreementFragment, whose other actions are
                // cases 18 and 19 above.
                return (this.target as AgreementFragment).defaultViewModelProviderFactory
            }

            21 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as DataSetupFragment).defaultViewModelProviderFactory
            }

            22 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as PrivacyDialogFragment).defaultViewModelProviderFactory
            }

            23 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as SignUpFragment).defaultViewModelProviderFactory
            }

            24 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as RennoRiaFragment).defaultViewModelProviderFactory
            }

            25 -> {
                // A null LiveData value fails the == true check. Unlike case 11, this case does
                // not read the existing flag, so each call with the countdown active writes
                // FIRSTCOUPONTIME again with the current time. PointSelectAction runs afterwards
                // in either case.
                if ((this.target as HomeFragment).homeViewModel.isFirstCouponCountDown.value == true) {
                    val preferences: SharedPreferences = AppPreferences.preferences
                    preferences.edit().putInt("firstCouponCountDownFlag", 1).apply()
                    preferences.edit().putString(
                        "FIRSTCOUPONTIME",
                        dateToString(Date(System.currentTimeMillis()), "yyyy/MM/dd HH:mm:ss")
                    ).apply()
                }

                (this.argument as PointSelectAction).invoke()
                return Unit
            }

            26 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as SSPaySettingsFragment).defaultViewModelProviderFactory
            }

            27 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as TermsObUseFragment).defaultViewModelProviderFactory
            }

            28 -> {
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as CarLeaseFragment).defaultViewModelProviderFactory
            }

            else -> {
                // Also serves as the catch-all, so unknown caseIndex values expect an
                // owner Lazy and a CarLeaseSettingsFragment.
                val resultValue: ViewModelStoreOwner? = (this.argument as Lazy<*>).value as ViewModelStoreOwner?

                if (resultValue is HasDefaultViewModelProviderFactory)
                    return resultValue.defaultViewModelProviderFactory

                return (this.target as CarLeaseSettingsFragment).defaultViewModelProviderFactory
            }
        }
    }
}
