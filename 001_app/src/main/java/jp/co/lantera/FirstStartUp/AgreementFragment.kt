/*
 * Runs the terms-of-use step of first start-up. Tapping the use button may first wait for a
 * device-token broadcast, then registers the user to get a TSID and one-time token. It then checks
 * for information takeover, waits for an AppsFlyer broadcast if needed, and asks for location
 * permission. The result decides whether it opens a takeover web page, marks first run and starts
 * MainActivity, or registers the appFlyerMySS value and shows a finish screen. On an API failure a
 * 503 finishes the activity; other failures count a retry and repeat the same step from the dialog
 * button.
 */
package jp.co.lantera.FirstStartUp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.MYSSRegistrationUpdateAPIConfig
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.API.Config.UserRegistrationUpdateAPIConfig
import jp.co.lantera.API.Response.MYSSRegistrationUpdateAPIResponse
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.API.Response.UserRegistrationUpdateAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AlertDialogFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.LOCATION_REQUEST_PERMISSION
import jp.co.lantera.common.appsFlyerEvent
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.getDeviceIDEvent
import jp.co.lantera.common.optinKey
import jp.co.lantera.common.requestLocationPermission
import jp.co.lantera.common.simpleDialog
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils
import unnamed.ENVIRONMENT

class AgreementFragment : Fragment() {

    /**
     * Assigned only when the fragment must wait for the device-token event. The receiver
     * unregisters itself through this field, so it must be set before the receiver is registered.
     */
    lateinit var deviceTokenBroadcastReceiver: BroadcastReceiver

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_agreement, container, false)
    }


    /**
     * Sets the title, logs the screen and wires the three buttons. Only the use button starts the
     * registration chain; the other two just open web pages.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        (activity as? FirstStartUpActivity)?.setTitle("",true)

        AnalyticsManager.sendScreen(activity,"RIYOUKIYAKU")

        view.findViewById<Button>(R.id.agreementButton).setOnClickListener {
            // The terms page opens in an external viewer through ACTION_VIEW, not in this app's
            // WebViewFragment.
            val uri: Uri = Uri.parse("${ENVIRONMENT.getWebviewDomain_2()}/terms_of_use.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        view.findViewById<Button>(R.id.privacyButton).setOnClickListener {
            val uri: Uri = Uri.parse("${ENVIRONMENT.getWebviewDomain_2()}/privacy_policy.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }

        view.findViewById<Button>(R.id.useButton).setOnClickListener {
            // 利用規約同意
            AnalyticsManager.sendEvent("RiyoukiyakuButton", mapOf("RIYOUKIYAKU" to "TAP"))

            // The wait view shown here is removed later by removeWaitView in the API error
            // handlers and before each fragment replacement.
            activity?.apply {
                (this as? FirstStartUpActivity)?.setWaitView()

                context?.apply {
                    // The fragment waits for the broadcast when there is no popinfo ID yet and
                    // either push is enabled or the opt-in flag is false. A missing flag counts as
                    // false. For example, a stored popinfo ID always takes the direct branch,
                    // whatever the push settings are.
                    if ((null == Popinfo.getPopinfoId(this)) && (
                        PopinfoSettingUtils.isPushEnabled(activity) ||
                            !(PreferenceManager.getDefaultSharedPreferences(requireActivity())?.getBoolean(optinKey, false) ?: false)
                    )){
                        // デバイストークン取得の通知を待つ
                        deviceTokenBroadcastReceiver = object : BroadcastReceiver(){
                            override fun onReceive(context: Context?, intent: Intent?) {
                                // Unregistering on the first event means a repeated event cannot
                                // start the registration chain twice.
                                LocalBroadcastManager.getInstance(this@apply).unregisterReceiver(deviceTokenBroadcastReceiver)
                                getDeviceTokenAfter(this@apply)
                            }
                        }
                        // The receiver is registered before Popinfo.start below, so an event
                        // posted after start is called can reach it.
                        LocalBroadcastManager.getInstance(this).registerReceiver(deviceTokenBroadcastReceiver, IntentFilter(getDeviceIDEvent))

                    } else {
                        // Popinfo.start still runs after this branch, even though the chain has
                        // already begun.
                        runOnUiThread {
                            getDeviceTokenAfter(this)
                        }
                    }
                    Popinfo.start(this)
                }
            }
        }
    }

    /**
     * Stores the popinfo ID, using an empty string when it is null. It then requests the TSID and
     * one-time token; takeOver later builds its URL from these two values. On success it moves on
     * to checkTakeOver. The retry closure keeps the same context.
     */
    fun getDeviceTokenAfter(con: Context) {

        // iridgeのpopinfocodeを取得
        AppInfomation.popinfoID = Popinfo.getPopinfoId(con) ?: ""

        // TSID・ワンタイムトークンを取得
        val access = APIAccess.Companion
        access.Access(UserRegistrationUpdateAPIConfig()) { result ->
            result.onSuccess { response ->
                AppInfomation.setTsid(con,(response as UserRegistrationUpdateAPIResponse).tsid)
                AppInfomation.oneTimeToken = response.otoken
                checkTakeOver()
            }

            // A 503 ends the activity from the dialog. Any other failure increments retryCount and
            // calls this method again when the dialog is confirmed.
            result.onFailure {
                (activity as? FirstStartUpActivity)?.removeWaitView()
                // APIエラー
                if (AppInfomation.error == 503) {
                    // メンテナンスエラー
                    activity?.let { activity ->
                        activity.defaultAPIError(it, DialogInterface.OnClickListener {_, _ ->
                            this@AgreementFragment.activity?.finish()
                        })
                    }
                } else {
                    // retry
                    AppInfomation.retryCount += 1
                    activity?.let { activity ->
                        activity.defaultAPIError(it, DialogInterface.OnClickListener {_, _ ->
                            getDeviceTokenAfter(con)
                        })
                    }
                }
            }
        }
    }

    // 情報引継ぎチェック
    fun checkTakeOver() {
        val access = APIAccess.Companion
        // If the user info response says takeover applies, the user sees a dialog whose OK
        // finishes the activity. Otherwise the chain continues to appsFlyerCheck on the UI thread.
        access.Access(UserInfoAPIConfig()) { result ->

            result.onSuccess { response ->
                // 情報引継ぎチェック
                if ((response as UserInfoAPIResponse).isTakeOver()) {
                    // 情報引継ぎ
                    activity?.let {
                        it.runOnUiThread {
                            // The activity is read again inside the posted block, because the
                            // fragment may have detached before the block runs.
                            activity?.let {
                                val alertMessage = getString(R.string.message_take_over)
                                it.simpleDialog("", alertMessage, "OK") {
                            _, _ ->
                                    activity?.finish()
                                }
                            }
                        }
                    }
                } else {
                    // AppsflyerComplete
                    activity?.let {
                        it.runOnUiThread {
                            appsFlyerCheck()
                        }
                    }
                }
            }

            // Errors are shown only when the host is a FirstStartUpActivity. With any other host,
            // a failure ends the chain silently.
            result.onFailure {
                (activity as? FirstStartUpActivity)?.apply {
                    removeWaitView()
                    if (AppInfomation.error == 503) {
                        this.defaultAPIError(it, DialogInterface.OnClickListener {_, _ ->
                            this@AgreementFragment.activity?.finish()
                        })

                    } else {
                        // エラー
                        // リトライ
                        AppInfomation.retryCount += 1
                        this.defaultAPIError(it, DialogInterface.OnClickListener {_, _ ->
                            checkTakeOver()
                        })

                    }
                }
            }
        }
    }

    /**
     * Set only while the fragment waits for the AppsFlyer event. The receiver refers to it to
     * unregister itself.
     */
    lateinit var appsFlyerBroadcastReceiver: BroadcastReceiver

    // AppsfylerComplete
    fun appsFlyerCheck() {
        // A null appFlyerMySS means the AppsFlyer value has not arrived, so the permission request
        // waits for appsFlyerEvent. Any non-null value, including an empty string, asks for
        // permission at once.
        if (MainApplication.shared.appFlyerMySS == null) {
            appsFlyerBroadcastReceiver = object : BroadcastReceiver(){
                override fun onReceive(context: Context?, intent: Intent?) {
                    // With a null context the receiver stays registered and no permission request
                    // is made.
                    context?.let {
                        LocalBroadcastManager.getInstance(it).unregisterReceiver(appsFlyerBroadcastReceiver)
                        this@AgreementFragment.requestLocationPermission()
                    }
                }
            }
            // If the fragment has no context here, nothing is registered and the chain stops.
            context?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(appsFlyerBroadcastReceiver, IntentFilter(appsFlyerEvent))
            }
        } else {
            requestLocationPermission()
        }
    }

    // Permission Result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the location request code continues the flow. An empty result array, as when the
        // request is cancelled, calls nothing further.
        if (requestCode == LOCATION_REQUEST_PERMISSION) {
            if (grantResults.isNotEmpty()) {
                // isGPS is true only when the first requested permission was granted.
                this.goNext(if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { false } else { true })
            }
        }
    }

    // 次の画面へ
    fun goNext(isGPS: Boolean) {
        // A detached fragment stops the flow here, because later steps need the activity and
        // fragmentManager.
        if (activity == null) { return }
        // Only an empty string takes this branch. Any other value, including null, goes to the
        // registration call, which passes null on as an empty string.
        if (MainApplication.shared.appFlyerMySS == "") {
            // Updating users skip takeover: the first-run flag is saved as true and MainActivity
            // starts. This fragment does not finish its own activity here.
            if (AppInfomation.isFirstExeisUpdate) {
                activity?.let {
                    it.runOnUiThread {
                        // 更新ユーザー
                        val preferences = PreferenceManager.getDefaultSharedPreferences(this@AgreementFragment.requireActivity())
                        preferences?.edit()?.putBoolean(firstRunKey,true)?.apply()
                        activity?.startActivity(Intent(activity, MainActivity::class.java))
                    }
                }
            } else {
                this.takeOver(isGPS)
            }
        } else {
            // Appsflyer固有コード
            // iridgeのpopinfocodeを取得
            AppsFlyerLib.getInstance().setCustomerUserId(Popinfo.getPopinfoId(MainApplication.shared.applicationContext))

            val access = APIAccess.Companion
            // The call sends the appFlyerMySS value with the fixed arguments 0, 0 and false.
            val config = MYSSRegistrationUpdateAPIConfig(0,0, MainApplication.shared.appFlyerMySS ?: "", false)
            access.Access(config) { result ->
                result.onSuccess { response ->
                    if ((response as MYSSRegistrationUpdateAPIResponse).status == 0 || response.status == 2 || response.status == 3) {
                        activity?.let {
                            it.runOnUiThread {
                                // 成功
                                AppsFlyerLib.getInstance().logEvent(
                                    MainApplication.shared.applicationContext,
                                    "af_complete_registration",
                                    mapOf("PopinfoId" to AppInfomation.popinfoID)
                                )

                                (activity as? FirstStartUpActivity)?.removeWaitView()

                                fragmentManager?.let {
                                    val transaction = it.beginTransaction()
                                    transaction.addToBackStack(null)
                                    transaction.replace(R.id.container, SSIDFinishFragment())
                                    transaction.commit()
                                }
                            }
                        }
                    } else {
                        // エラー
                        val alertFragment = AlertDialogFragment()
                        val args = Bundle()
                        args.putString("title", "エラー")
                        args.putString("message", "地図または都道府県から、\n他のSSを選択してください。")
                        args.putString("positiveButtonLabel", "OK")
                        args.putString("negativeButtonLabel", "")
                        alertFragment.arguments = args
                        alertFragment.setOnPositiveListener(DialogInterface.OnClickListener { _, _ ->
                            registMyss(isGPS)
                        })
                        // The non-null assertion throws if the fragment is detached when the
                        // response arrives.
                        alertFragment.show(fragmentManager!!, "エラーダイアログ")
                    }
                }

                // Failures here retry goNext with the same isGPS. Unlike the earlier steps, this
                // path has no 503 check and does not count a retry.
                result.onFailure {
                    (activity as? FirstStartUpActivity)?.removeWaitView()
                    activity?.let { activity ->
                        activity.defaultAPIError(it, DialogInterface.OnClickListener { _, _ ->
                            this.goNext(isGPS)
                        })
                    }
                }
            }
        }
    }

    // 引き継ぎ後のSS登録
    fun registMyss(isGPS: Boolean) {
        // Opens the shop settings page in a WebViewFragment, passing 2 when location was granted
        // and 3 otherwise. For example, a denied permission gives myssSettingURL(3).
        activity?.runOnUiThread {
            (activity as? FirstStartUpActivity)?.removeWaitView()

            fragmentManager?.let {
                val transaction = it.beginTransaction()
                transaction.addToBackStack(null)
                transaction.replace(R.id.container,
                    WebViewFragment.getFragment(WebViewFragment.myssSettingURL(if (isGPS) {2} else {3})))
                transaction.commit()

                (activity as? FirstStartUpActivity)?.setTitle("",false)
            }
        }
    }

    // 情報引継ぎ
    private fun takeOver(isGPS: Boolean) {
        // The query carries the TSID and one-time token saved in getDeviceTokenAfter, plus
        // frm=first.
        val url = ENVIRONMENT.getTheCardDomain() + "/BCL0203.aspx?tsid=" + AppInfomation.tsid + "&ot=" + AppInfomation.oneTimeToken + "&frm=first"

        activity?.let {
            it.runOnUiThread {
                (activity as? FirstStartUpActivity)?.removeWaitView()
                this@AgreementFragment.fragmentManager?.let {
                    val transaction = it.beginTransaction()
                    transaction.addToBackStack(null)
                    // The web page's next callback goes on to registMyss with the same isGPS. Its
                    // back callback shows or hides the activity's navigation back button.
                    transaction.replace(
                        R.id.container,
                        WebViewFragment.getFragment(
                            url = url,
                            next = {
                                registMyss(isGPS)
                            },
                            back = { hidden ->
                                (activity as? FirstStartUpActivity)?.navigationBar?.backButtonVisible(hidden)
                        }))
                    transaction.commit()

                    (activity as? FirstStartUpActivity)?.setTitle("情報引き継ぎ",true)
                }
            }
        }
    }

}
