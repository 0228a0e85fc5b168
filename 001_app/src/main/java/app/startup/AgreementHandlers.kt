package app.startup

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import app.api.UserInfoApiConfig
import app.api.model.MYSSRegistrationUpdateAPIResponse
import app.api.model.PrivacyPolicyChangesResponse
import app.api.model.UserInfoAPIResponse
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.home3.EvveFenViewType
import app.image.showTakeOverDialog
import app.result.ResultWrapper
import app.util.AppUtils
import com.appsflyer.AppsFlyerLib
import jp.co.lantera.R
import jp.co.lantera.ui.view.firstStartUp.AgreementFragment
import jp.quavalor.popinfo.sdk.Popinfo
import unnamed.ENVIRONMENT

// 規約同意（AgreementFragment）の続き（動いているアプリの FirstStartUp.AgreementFragment と同じ流れ）

/**
 * メンテナンス（エラー 503 など）のダイアログの OK：アプリを閉じる（kind 2 起動の登録、3 プライバシーポリシー）。
 */
class AgreementCallback(private val fragment: AgreementFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.activity?.finish()
    }
}

/**
 * kind 0：利用者の情報の結果。引き継いだ利用者なら引き継ぎ済みのダイアログ、ほかは位置情報の許可を求める（結果で agree）。
 * kind 1：プライバシーポリシーの変更を見せる。
 * kind 2・3：利用規約・プライバシーポリシーのページを開く。kind 4：「同意して利用する」（Popinfo を始めて登録する）。
 */
class AgreementResultHandler(private val fragment: AgreementFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val result = p1 as ResultWrapper<*>
                fragment.agreementViewModel.resetLoading()
                (result.value as? UserInfoAPIResponse)?.let { data ->
                    if (data.isTakeOver()) {
                        fragment.requireContext().showTakeOverDialog()
                    } else {
                        fragment.activityLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                    }
                }
                ResultWrapper.exceptionOrNull(result.value)?.let { error ->
                    fragment.showApiError(error) {
                        AppUtils.execute(UserInfoApiConfig(), AgreementResultHandler(fragment, 0))
                    }
                }
            }
            1 -> {
                val data = p1 as PrivacyPolicyChangesResponse
                fragment.showDialog(data.title, data.body, "OK", null)
            }
            2 -> openPage("terms_of_use.html")
            3 -> openPage("privacy_policy.html")
            else -> {
                EventTracker.sendEvent("RiyoukiyakuButton", mapOf("RIYOUKIYAKU" to "TAP"))
                val context = fragment.requireContext()
                Popinfo.start(context)
                fragment.registerPopinfo(context)
            }
        }
    }

    private fun openPage(page: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${ENVIRONMENT.getWebviewDomain_2()}/$page")))
    }
}

/**
 * マイ SS の登録（AppsFlyer の SS コード）の結果：登録できたら登録済みの画面へ、できなければ SS を選び直す。
 * 通信のエラーは同じ位置情報の許可（showStarpoint）でやり直す。
 */
class AgreementErrorHandler(private val fragment: AgreementFragment, private val showStarpoint: Boolean) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val result = p1 as ResultWrapper<*>
        fragment.agreementViewModel.resetLoading()
        (result.value as? MYSSRegistrationUpdateAPIResponse)?.let { response ->
            if (response.status == 0 || response.status == 2 || response.status == 3) {
                AppsFlyerLib.getInstance().logEvent(
                    fragment.requireContext().applicationContext,
                    "af_complete_registration",
                    mapOf("PopinfoId" to AppPreferences.popinfoId),
                )
                fragment.findNavController().navigate(R.id.firstFinishFragment)
            } else {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle("エラー")
                    .setMessage("地図または都道府県から、\n他のSSを選択してください。")
                    .setPositiveButton("OK") { _, _ ->
                        val bundle = Bundle()
                        bundle.putString("viewType", EvveFenViewType.FIRST.key)
                        fragment.findNavController().navigate(R.id.missSettings, bundle)
                    }
                    .show()
            }
        }
        ResultWrapper.exceptionOrNull(result.value)?.let { error ->
            fragment.showApiError(error) { fragment.agree(showStarpoint) }
        }
    }
}
