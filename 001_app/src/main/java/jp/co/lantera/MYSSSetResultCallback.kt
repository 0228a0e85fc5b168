/*
 * Handles the result of a My SS registration update, branching on the host activity. In the
 * first-startup activity, a zero status logs the registration and moves to the finish fragment. A
 * nonzero status or a failed call there shows a dialog whose OK reloads the web view's first URL.
 * Elsewhere, the screen code picks a follow-up that runs at once on zero status, or after the
 * server's message dialog is dismissed. A failed call there offers a retry through the fragment's
 * MYSSSet.
 */
package jp.co.lantera

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import jp.co.lantera.API.Response.MYSSRegistrationUpdateAPIResponse
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.FirstStartUp.SSIDFinishFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.simpleDialog
import jp.quavalor.popinfo.sdk.Popinfo
import unnamed.ENVIRONMENT

class MYSSSetResultCallback(private val activity: FragmentActivity?, private val fragment: WebViewFragment, private val ssid: String, private val screen: String, private val info: String) : (Result<MYSSRegistrationUpdateAPIResponse>) ->  Unit {
    override fun invoke(result: Result<MYSSRegistrationUpdateAPIResponse>) {
        result.onSuccess {
            if (activity is FirstStartUpActivity) {
                // Sent on every successful response in first startup, before status is checked, so
                // rejected registrations are counted too.
                AnalyticsManager.sendEvent("MYSSSentakuButton", mapOf("SYOKAI_MYSSSENTAKU" to "TAP", "tappedMYSSSentakuSSCD" to ssid))
                activity.runOnUiThread {
                    activity.removeWaitView()
                    // A nonzero status is treated as a rejected registration; OK reloads firstUrl,
                    // which the !! requires to be non-null by then.
                    if (it.status != 0) {
                        activity.simpleDialog(null, "マイSS登録が失敗しました。お手数ですが、再度SS選択をお願い致します。", "OK", DialogInterface.OnClickListener { dialog, which ->
                            fragment.webView.loadUrl(fragment.firstUrl!!)
                        })
                    } else {
                        AppsFlyerLib.getInstance().logEvent(MainApplication.shared.applicationContext, AFInAppEventType.COMPLETE_REGISTRATION, mapOf("PopinfoId" to AppInfomation.popinfoID, "SScode" to ssid))
                        fragment.fragmentManager?.beginTransaction()?.run {
                            addToBackStack(null)
                            replace(R.id.container, SSIDFinishFragment())
                            commit()
                        }
                    }
                }
            } else {
                // Wrapped in a lambda so the same follow-up can run either directly or from the
                // dialog's OK button.
                val completion: () -> Unit = {
                    when (screen) {
                        "0" -> {
                            // Runs on the calling thread, unlike cases "1" and "2", which post to
                            // the UI thread and do nothing unless activity is a MainActivity.
                            fragment.homeBack()
                        }
                        "1" -> {
                            (activity as? MainActivity)?.runOnUiThread {
                                fragment.webView.loadUrl(ENVIRONMENT.getWebviewDomein() + "/inspectiontop?tsid=${AppInfomation.tsid}&popinfoid=${Popinfo.getPopinfoId(MainApplication.shared.applicationContext)}&otoken=${AppInfomation.oneTimeToken}${AppInfomation.versioningParams()}")
                            }
                        }
                        "2" -> {
                            (activity as? MainActivity)?.runOnUiThread {
                                fragment.fragmentManager?.popBackStack()
                            }
                        }
                        else -> {}
                    }
                }
                if (it.status == 0) {
                    completion()
                } else {
                    activity?.runOnUiThread {
                        // A null message falls back to fixed text, so the dialog still shows and
                        // completion still runs on OK.
                        activity.simpleDialog(null, it.message ?: "正常です", "OK", DialogInterface.OnClickListener { dialog, which ->
                            completion()
                        })
                    }
                }
            }
        }
        result.onFailure {
            if (activity is FirstStartUpActivity) {
                activity.runOnUiThread {
                    activity.removeWaitView()
                    activity.simpleDialog(null, "SSを再度選択してください。", "OK", DialogInterface.OnClickListener { dialog, which ->
                        fragment.webView.loadUrl(fragment.firstUrl!!)
                    })
                }
            } else {
                // The retry listener repeats the registration request with the same info; a null
                // activity shows no dialog.
                activity?.defaultAPIError(it, DialogInterface.OnClickListener { dialog, which ->
                   fragment.MYSSSet(info)
                })
            }
        }
    }
}
