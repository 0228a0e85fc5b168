/*
 * Runs the launch screen: after a delayed start, it checks the server for maintenance and a newer
 * release, then decides whether this install is already registered. A registered install waits for
 * a push ID if needed, fetches a one-time token and checks for account takeover before running
 * OneTimeTokenNavigation. onCreate reads a TSID, and the shared CheckFirstRunResult object carries
 * the registration outcome into goNext. Server replies arrive in APIAccess callbacks, so screen
 * changes are wrapped in runOnUiThread. A failed call shows defaultAPIError, whose button retries
 * that step, or closes the screen when AppInfomation.error is 503.
 */
package jp.co.lantera

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.API.Config.UserRegistrationUpdateAPIConfig
import jp.co.lantera.API.Config.VersionUPAPIConfig
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.API.Response.UserRegistrationUpdateAPIResponse
import jp.co.lantera.API.Response.VersionUpAPIResponse
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.compareVersion
import jp.co.lantera.common.EnvironmentSetting
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.getDeviceIDEvent
import jp.co.lantera.common.IsExistBestMyssKey
import jp.co.lantera.common.MYSSSTATUSIS0
import jp.co.lantera.common.popinfoMessageID
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.showActivityDisableDialog
import jp.co.lantera.common.simpleDialog
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettingUtils
import unnamed.ENVIRONMENT

class SplashActivity : AppCompatActivity() {

    /**
     * A single shared instance: checkNotFirstRun writes its fields and passes this same object to
     * its callback, so values left by one call stay visible to the next. goToMap is written only
     * when the TSID is missing (false) or when the server status is not 1 (true).
     */
    object CheckFirstRunResult {
        var isNotFirstRun = false
        var goToMap = false
    }

    /**
     * Debug and OILTEST builds skip the version and maintenance request and go straight to goNext.
     */
    val isVersionUpCheckSkip = ENVIRONMENT == EnvironmentSetting.DEBUG || ENVIRONMENT == EnvironmentSetting.OILTEST

    lateinit var sp: SharedPreferences
    /**
     * Becomes true once the delayed start block has run and is never cleared, so any later resume
     * does nothing.
     */
    var isOpened = false
    /**
     * Main-looper handler for the delayed start; onResume and onPause both drop all of its pending
     * callbacks.
     */
    private val startHandler = Handler(Looper.getMainLooper())
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //FirebaseCrashlytics有効化
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = true

        // The Popinfo ID is attached to crash reports only when one exists.
        if (Popinfo.getPopinfoId(applicationContext) != null) FirebaseCrashlytics.getInstance().setUserId(Popinfo.getPopinfoId(applicationContext))

        setContentView(R.layout.activity_start)
        sp = PreferenceManager.getDefaultSharedPreferences(this)

        //前バージョンのTSID取得
        val prefOld: SharedPreferences = getSharedPreferences("custom_preference", Context.MODE_PRIVATE)
        // A TSID under "tsid" in the "custom_preference" file wins over the one in default
        // preferences; if both are null, setTsid receives null.
        val tsidOld = prefOld.getString("tsid", null)
        val tsidNew = sp.getString(TSIDPreferenceKey, null)

        //TSID取得
        val tsid = tsidOld ?: tsidNew
        AppInfomation.setTsid(this, tsid)

        //新規インストールかアップデートかをセット
        AppInfomation.isFirstExeisUpdate = prefOld.getString("tsid", null) != null

        // get firebase instance
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        //FireBase Analytics(スクリーン)
        AnalyticsManager.sendScreen(this, "SPLASH")
    }

    override fun onResume() {
        super.onResume()

        // The flow starts three seconds after a resume; a pause cancels the pending start. isOpened
        // is set once that delayed block runs, so later resumes do not start it again.
        startHandler.removeCallbacksAndMessages(null)
        // The delay is 3000 milliseconds.
        startHandler.postDelayed({
            if (!isOpened) {
                if (!isVersionUpCheckSkip) {
                    versionUpCheck()
                } else {
                    goNext()
                }
            }
            isOpened = true
        }, 3000)
    }

    override fun onPause() {
        startHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * For a registered install, continues to getDeviceTokenAfter and starts Popinfo; an
     * unregistered install goes to FirstStartUpActivity, with MYSSSTATUSIS0 added when goToMap is
     * set.
     */
    fun goNext() {
        checkNotFirstRun { result ->
            if (result.isNotFirstRun) {
                // With no ID yet but push enabled, a one-shot local receiver for getDeviceIDEvent
                // runs getDeviceTokenAfter and then unregisters itself; it is registered before
                // Popinfo.start is called.
                if (Popinfo.getPopinfoId(this) == null && PopinfoSettingUtils.isPushEnabled(this)) {
                    val broadcastReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            getDeviceTokenAfter()
                            LocalBroadcastManager.getInstance(this@SplashActivity).unregisterReceiver(this)
                        }

                    }
                    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter(getDeviceIDEvent))
                } else {
                    getDeviceTokenAfter()
                }

                Popinfo.start(this)
            } else {
                // The result may come from a server callback, so navigation is posted to the UI
                // thread.
                runOnUiThread {
                    val intent = Intent(this, FirstStartUpActivity::class.java)
                    if(result.goToMap){
                        intent.putExtra(MYSSSTATUSIS0, true)
                    }
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * A stored firstRunKey of true answers "registered" without a request, and a null TSID answers
     * "not registered". Otherwise the registration request decides: myssstatus 1 means registered,
     * and any other value means not registered with goToMap set. IsExistBestMyssKey stores the
     * same outcome.
     */
    private fun checkNotFirstRun(result: ((CheckFirstRunResult) -> Unit)) {
        if (sp.getBoolean(firstRunKey, false)) {
            CheckFirstRunResult.isNotFirstRun = true
            result.invoke(CheckFirstRunResult)
        } else {
            if (AppInfomation.tsid == null) {
                CheckFirstRunResult.isNotFirstRun = false
                CheckFirstRunResult.goToMap=false
                result.invoke(CheckFirstRunResult)
            } else {
                // Written before the request returns, so the next launch takes the first branch
                // even if this request fails.
                PreferenceManager.getDefaultSharedPreferences(this)?.edit()?.putBoolean(firstRunKey, true)?.apply()

                APIAccess.Access(UserRegistrationUpdateAPIConfig()) { r ->
                    r.onSuccess {
                        val response = it as UserRegistrationUpdateAPIResponse
                        AppInfomation.setTsid(this, response.tsid)
                        AppInfomation.oneTimeToken = response.otoken

                        val sp = PreferenceManager.getDefaultSharedPreferences(this)
                        if (response.myssstatus==1) {
                            sp.edit().putBoolean(IsExistBestMyssKey,true).apply()
                            CheckFirstRunResult.isNotFirstRun = true
                            result.invoke(CheckFirstRunResult)
                        } else {
                            sp.edit().putBoolean(IsExistBestMyssKey,false).apply()
                            CheckFirstRunResult.isNotFirstRun = false
                            CheckFirstRunResult.goToMap= true
                            result.invoke(CheckFirstRunResult)
                        }
                    }
                    // A 503 closes the screen from the dialog button; any other failure increments
                    // retryCount and reruns this check with the same callback.
                    r.onFailure { e ->
                        if (AppInfomation.error == 503) {
                            this.defaultAPIError(e) { _, _ -> this.finish() }
                        } else {
                            AppInfomation.retryCount += 1
                            this.defaultAPIError(e) { _, _ -> this.checkNotFirstRun(result) }
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing push ID becomes an empty string in AppInfomation, while AppsFlyer receives the raw
     * value, which may be null.
     */
    fun getDeviceTokenAfter() {
        AppInfomation.popinfoID = Popinfo.getPopinfoId(this) ?: ""

        AppsFlyerLib.getInstance().setCustomerUserId(Popinfo.getPopinfoId(this))

        println(AppInfomation.popinfoID)
        getOneTimeToken()
    }

    /**
     * Maintenance opens MaintenanceActivity and closes this screen; otherwise a negative
     * compareVersion result leads to goUpdate and anything else to goNext. On failure, each press
     * of the dialog button repeats this whole check.
     */
    fun versionUpCheck() {
        APIAccess.Access(VersionUPAPIConfig()) {
            it.onSuccess { response ->
                val res = response as VersionUpAPIResponse
                if (res.maintenance) {
                    runOnUiThread {
                        val nextIntent = Intent(this, MaintenanceActivity::class.java)
                        startActivity(nextIntent)
                        finish()
                    }
                } else {
                    // The release version is compared part by part as integers, so "8.0.1" is
                    // checked against the server's value with missing parts read as 0.
                    val appReleaseVer = res.android
                    // A part of the server value that is not digits makes toInt throw inside the
                    // success handler.
                    val versionCode = "8.0.1"
                    if (compareVersion(versionCode, appReleaseVer) < 0) {
                        goUpdate()
                    } else {
                        goNext()
                    }
                }
            }
            it.onFailure {
                this.defaultAPIError(it) { _, _ ->
                    this.versionUpCheck()
                }
            }
        }
    }

    /**
     * The dialog button opens the environment's store URL and then shows the prompt again, so the
     * flow does not continue to goNext from here. If no activity can open the URL, the
     * disabled-activity dialog is shown instead.
     */
    fun goUpdate() {
        runOnUiThread {
            simpleDialog(message = getString(R.string.message_recommend_app_update)) { _, _ ->
                val uri = Uri.parse(ENVIRONMENT.getGooglePlayUrl())
                val recommendAppIntent = Intent(Intent.ACTION_VIEW, uri)

                try {
                    startActivity(recommendAppIntent)
                    goUpdate()
                } catch (e: ActivityNotFoundException) {
                    showActivityDisableDialog(getString(R.string.message_browser_and_google_play_store_disabled))
                }
            }
        }
    }

    /**
     * Sends the registration request again to get a fresh TSID and one-time token, then runs
     * checkTakeOver with the OneTimeTokenNavigation built from the response. The whole result is
     * handled on the UI thread, and failures follow the same 503 rule as checkNotFirstRun.
     */
    fun getOneTimeToken() {
        APIAccess.Access(UserRegistrationUpdateAPIConfig()) {
            runOnUiThread {
                if (it.isSuccess) {
                    val response = it.getOrNull() as UserRegistrationUpdateAPIResponse
                    applicationContext?.run {
                        AppInfomation.setTsid(this, response.tsid)
                        AppInfomation.oneTimeToken = response.otoken
                    }
                    checkTakeOver(OneTimeTokenNavigation(response, this))
                }

                it.exceptionOrNull()?.run {
                    if (AppInfomation.error == 503) {
                        this@SplashActivity.defaultAPIError(this) { _, _ -> finish() }
                    } else {
                        AppInfomation.retryCount += 1
                        this@SplashActivity.defaultAPIError(this) { _, _ -> getOneTimeToken() }
                    }
                }
            }
        }
    }

    /**
     * Passes the launching intent's data URI and its popinfoMessageID extra on to MainActivity;
     * the extra is copied only when present, so -1 is just the required default.
     */
    fun openMain() {
        val intent = Intent(this, MainActivity::class.java)

        intent.data = this.intent.data

        if (this.intent.hasExtra(popinfoMessageID)) {
            intent.putExtra(popinfoMessageID, this.intent.getLongExtra(popinfoMessageID, -1))
        }

        startActivity(intent)
        finish()
    }

    /**
     * Every finish first clears the stored error message, including finishes triggered by
     * error-dialog buttons.
     */
    override fun finish() {
        AppInfomation.resetErrorMessage()
        super.finish()
    }

    /**
     * Runs action only when the user-info response reports no takeover; a takeover instead shows a
     * dialog whose OK closes the screen. A 503 failure closes the screen, and any other failure
     * increments retryCount and retries with the same action.
     */
    private fun checkTakeOver(action: () -> Unit) {
        APIAccess.Access(UserInfoAPIConfig()) {
            it.onSuccess { response ->
                if ((response as UserInfoAPIResponse).isTakeOver()) {
                    runOnUiThread {
                        simpleDialog("", getString(R.string.message_take_over), "OK") { _, _ -> finish() }
                    }
                } else {
                    action()
                }
            }

            it.onFailure {
                if (AppInfomation.error == 503) {
                    this.defaultAPIError(it) { _, _ -> this.finish() }
                } else {
                    AppInfomation.retryCount += 1
                    this.defaultAPIError(it) { _, _ -> this.checkTakeOver(action) }
                }
            }
        }
    }

}
