/*
 * Base activity that screens extend to share a counted wait overlay and a take-over check. On
 * every resume, if a tsid is set and the IsExistBestMyssKey flag is true, checkTakeOver asks the
 * user info API. If the answer reports a take-over, a dialog sets the lifecycle flag and finishes
 * the activity; a 503 failure also finishes it, and other failures retry the check. parent must be
 * assigned before setWaitView, since the overlay is added to it.
 */
package jp.co.lantera.common

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.R
import jp.co.lantera.customView.WaitView

abstract class CommonActivity : AppCompatActivity() {

    private var waitCount: Int = 0
    private var waitView: WaitView? = null
    var parent: ViewGroup? = null

    override fun onResume() {
        super.onResume()
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val isExistBestMyss = pref.getBoolean(IsExistBestMyssKey, false)
        if (AppInfomation.tsid != null && isExistBestMyss) {
            checkTakeOver()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    fun setWaitView() {
        waitCount++
        if (waitView != null) return
        runOnUiThread {
            // Checked again on the UI thread because two calls can both pass the outer check
            // before either posted block runs.
            if (waitView != null) return@runOnUiThread
            waitView = WaitView(this)
            parent?.addView(waitView, ViewGroup.LayoutParams(-1, -1))
        }
    }

    fun removeWaitView() {
        waitCount--
        if (waitCount > 0) return
        runOnUiThread {
            parent?.removeView(waitView)
            waitView = null
        }
    }

    fun isShowWaitView(): Boolean {
        return waitView != null
    }

    fun checkTakeOver() {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        if (!pref.getBoolean(firstRunKey, false)) return
        if (AppInfomation.tsid == null) return
        APIAccess.Access(UserInfoAPIConfig()) {
            val result = it.getOrNull()
            if (it.isSuccess) {
                if ((result as UserInfoAPIResponse).isTakeOver()) {
                    runOnUiThread {
                        val message = this.getString(R.string.message_take_over)
                        this.simpleDialog("", message, "OK") { _, _ ->

                            AppActivityLifecycleCallbacks.takeOver = true
                            this.finish()
                        }
                    }
                }
            }
            it.exceptionOrNull()?.apply {
                if (AppInfomation.error == 503) {
                    defaultAPIError(this) { _, _ ->
                        (this@CommonActivity).finish()
                    }
                    // On 503 the activity is closed after the dialog, and no retry is counted.
                    return@Access
                }
                AppInfomation.retryCount += 1
                // Other failures add to the shared retry count and rerun this check from the
                // dialog callback.
                defaultAPIError(this) { _, _ -> this@CommonActivity.checkTakeOver() }
            }
        }
    }

    fun addSSCdToUrl(url: String): String {
        // Every "sscd=" gets bestMySSCd appended; with code 123, "a?sscd=&b=1" becomes
        // "a?sscd=123&b=1".
        if (url.contains("sscd=")) {
            return url.replace("sscd=", "sscd=${AppInfomation.bestMySSCd}")
        }
        return url
    }
}
