package jp.co.lantera.ui.view

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.api.model.InspectionData
import app.callbacks2.AccountDeleteConfirmLoader
import app.callbacks2.TakeOverResultHandler
import app.engagement.AppPreferences
import app.home3.EvveFenViewType
import app.ui.binding.IncludeToolbarBinding
import app.webview.BaseWebFragment
import jp.co.lantera.R
import kotlinx.coroutines.launch
import unnamed.ENVIRONMENT
import weburl.pageUrl

/**
 * マイページ（MyPageFragment）の JS の呼び出しの処理。画面のビューのスコープで走る。
 */
object MyPageActions {

    // 登録を消し終えた：ヘッダを隠す
    suspend fun deleteAccount(toolbarBinding: IncludeToolbarBinding) {
        toolbarBinding.toolbarRoot.visibility = View.GONE
    }

    // 削除をやめた：マイページを読み直してホームへ移る
    suspend fun openHomeScreen(webView: WebView, fragment: MyPageFragment) {
        webView.loadUrl(pageUrl("FooterMyPage"), BaseWebFragment.appHeaders())
        fragment.findNavController().navigate(R.id.homeFragment)
    }

    // カーリースの案内のページを開く
    suspend fun openPromotionLease(fragment: MyPageFragment, url: String) {
        fragment.webView.loadUrl(url, BaseWebFragment.appHeaders())
    }

    /**
     * 情報の引き継ぎ：点検の件数を読み、0 件なら引き継ぎのページ、あれば引き継げないダイアログ（TakeOverResultHandler）。
     */
    suspend fun showMailHandoverDialog(webView: WebView, fragment: MyPageFragment) {
        val model = fragment.viewModel
        model.myPageStateLive.value = null
        model.myPageStateLive.observe(fragment.viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(value: Any?) {
                if (value is InspectionData) {
                    model.myPageStateLive.removeObserver(this)
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        TakeOverResultHandler(value.count == 0, fragment).handle()
                    }
                }
            }
        })
        model.loadMyPage()
    }

    // 車検証の登録のページ（動いているアプリと同じ optionCarQr）を開く
    suspend fun editMyCarInspectionMyCar(fragment: MyPageFragment) {
        AppPreferences.putValue(true, "registCarInspectionCertificate")
        val url = ENVIRONMENT.getWebviewDomein() + "/optionCarQr?tsid=" + AppPreferences.tsid +
            "&popinfoid=" + AppPreferences.popinfoId + "&otoken=" + AppPreferences.otoken + AppPreferences.buildCrashReportParams()
        fragment.webView.loadUrl(url, BaseWebFragment.appHeaders())
    }

    // 引き継ぎのページを開く
    suspend fun takeOverTransition(fragment: MyPageFragment, url: String) {
        BaseWebFragment.openTakeOverPage(fragment, url)
    }

    // 登録の削除の確かめのページ（AccountDeleteConfirmLoader）
    suspend fun deleteConfirmationDialog(webView: WebView, fragment: MyPageFragment) {
        AccountDeleteConfirmLoader(fragment).load()
    }

    // SS の検索の画面へ移る（マイ SS を加える）
    suspend fun addSsScreen(fragment: MyPageFragment) {
        val bundle = Bundle()
        bundle.putString("viewType", EvveFenViewType.HOME.key)
        fragment.findNavController().navigate(R.id.missSettings, bundle, null)
    }
}
