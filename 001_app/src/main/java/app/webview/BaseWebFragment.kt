package app.webview

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import app.engagement.AppPreferences
import app.image.setOnSingleClickListener
import app.mainthread.ActionLambda
import app.ui.binding.IncludeToolbarBinding
import app.ui.binding.WebViewBinding
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.API.APIAccess
import jp.co.lantera.R
import jp.co.lantera.common.AppInfomation
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * WebView の画面の基底クラス。fragment_base_webview の WebView にクライアントと JS ブリッジ（"Android"）を付け、
 * 最初のページを読み込む。ヘッダの戻る・サポートのボタン、QR 読み取り、位置情報とカメラの許可もここで扱う。
 * 画面は版により同じ役目を別の名前で上書きする（loadInitialUrl / loadContent、setupHeaderContent / showHeader、
 * onWebViewReady / navigateBack）：前者の既定が後者を呼ぶ。
 */
@Instrumented
abstract class BaseWebFragment : BaseFragment() {

    lateinit var webView: WebView

    /** 位置情報の許可が下りたときに続ける処理（FragmentWebChromeClient が置く） */
    var navigator: (() -> Unit)? = null

    /** QR 読み取り画面の結果（qrAPIData）を受け取る処理（setQRData が置く） */
    var qrCallback: ((String) -> Any?)? = null

    // qrLight で明るくする前の画面の明るさ
    private var oldScreenBrightness: Float? = null
    private var isShine = false

    // 結果は QrScanResultListener が種類ごとに受ける：0 位置情報の許可、1 QR 読み取り画面、2 カメラの許可
    @Suppress("UNCHECKED_CAST")
    val fileChooserLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        QrScanResultListener(this, 0) as ActivityResultCallback<Map<String, Boolean>>
    )

    @Suppress("UNCHECKED_CAST")
    val qrLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        QrScanResultListener(this, 1) as ActivityResultCallback<ActivityResult>
    )

    @Suppress("UNCHECKED_CAST")
    val cameraLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        QrScanResultListener(this, 2) as ActivityResultCallback<Boolean>
    )

    // カメラの許可の要求を登録するので、フラグメントを作るときに作る
    private val chromeClient = FragmentWebChromeClient(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<WebViewBinding>(inflater, R.layout.fragment_base_webview, container, false)
        webView = binding.webView
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeader()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = FragmentWebViewClient(this)
        webView.webChromeClient = chromeClient
        webView.addJavascriptInterface(this, "Android")
        loadInitialUrl()
    }

    /**
     * アクティビティのツールバーの戻る（ページの backAction）とサポートのボタンを付け、画面ごとの表示を整える。
     */
    open fun setupHeader() {
        val toolbarBinding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.toolbar))
        toolbarBinding.backIcon.setOnSingleClickListener(HeaderClickHandler(this, 0))
        toolbarBinding.icSupport.setOnSingleClickListener(HeaderClickHandler(this, 1))
        setupHeaderContent()
    }

    open fun setupHeaderContent() = showHeader()

    open fun showHeader() {}

    /** 最初のページを読み込む */
    open fun loadInitialUrl() = loadContent()

    open fun loadContent() {}

    /** ページの履歴がもうないときの戻る（JsValueCallback） */
    open fun onWebViewReady() = navigateBack()

    open fun navigateBack() {}

    /** url を読み込む。withHeaders ならアプリのヘッダ（appHeaders）を付ける */
    fun loadUrl(url: String, withHeaders: Boolean = true) {
        if (withHeaders) webView.loadUrl(url, appHeaders()) else webView.loadUrl(url)
    }

    /** carlifesquare:// のリンクを開く（FragmentWebViewClient）：ナビゲーションのディープリンク、なければ他のアプリ */
    suspend fun openUrl(url: String) = runLambda(OpenUrlCoroutine(this, null, url))

    /** ホームへ移る */
    suspend fun webUrlHome() = runLambda(ShowNoticeCoroutine(this, null))

    // 逆コンパイル形の SuspendLambda（*Coroutine.java）を、ビューがあるあいだのスコープで走らせる
    private fun launchLambda(lambda: Any) = viewLifecycleOwner.lifecycleScope.launch(block = lambda.asBlock())

    /**
     * ページの関数 functionName に promiseId と "tsid,時刻,認証キー" を返す（認証キーは API のヘッダと同じ作り方）。
     */
    @JavascriptInterface
    open fun getHTTPX(functionData: String) {
        try {
            val data = JSONObject(functionData)
            val tsid = AppPreferences.tsid ?: ""
            val nowMills = System.currentTimeMillis()
            val key = APIAccess.sha256("${APIAccess.appKey}_${tsid}_$nowMills").lowercase()
            launchLambda(
                CallJsFunctionCoroutine(this, data.getString("functionName"), data.getString("promiseId"), tsid, nowMills.toString(), key, null)
            )
        } catch (e: JSONException) {
            LogInstrumentation.e(javaClass.name, "getHTTPX", e)
        }
    }

    @JavascriptInterface
    open fun homeBack() {
        viewLifecycleOwner.lifecycleScope.launch { webUrlHome() }
    }

    /** マイページへ移る（ログインの画面はバックスタックから除く） */
    @JavascriptInterface
    open fun mypageBack() {
        launchLambda(ShowMessageCoroutine(this, null))
    }

    /** QR を読み取り、そのデータをページの関数 functionName に渡す（カメラの許可 → QrReadActivity → ActionLambda 6） */
    @JavascriptInterface
    open fun setQRData(functionName: String) {
        qrCallback = ActionLambda(this, 6, functionName)
        requireActivity().runOnUiThread { cameraLauncher.launch(Manifest.permission.CAMERA) }
    }

    /** QR を見せるあいだ画面を最大の明るさにする。もう一度呼ぶと元に戻す */
    @JavascriptInterface
    open fun qrLight() {
        val activity = activity ?: return
        val params = activity.window.attributes
        if (oldScreenBrightness == null) {
            oldScreenBrightness = params.screenBrightness
        }
        params.screenBrightness = if (isShine) oldScreenBrightness ?: 0f else 1f
        isShine = !isShine
        activity.runOnUiThread(WindowAttributesRunnable(activity, params, 0))
    }

    @JavascriptInterface
    open fun revertBrightness() {
        val activity = activity ?: return
        if (isShine && oldScreenBrightness != null) {
            val params = activity.window.attributes
            params.screenBrightness = oldScreenBrightness ?: 0f
            isShine = false
            activity.runOnUiThread(WindowAttributesRunnable(activity, params, 1))
        }
    }

    // ページごとの呼び出し：使う画面が上書きする（既定では何もしない）
    @JavascriptInterface
    open fun takeOverTransition(info: String) {}

    @JavascriptInterface
    open fun firstflow() {}

    @JavascriptInterface
    open fun changeMySs() {}

    @JavascriptInterface
    open fun addMySs(selectedSs: String) {}

    @JavascriptInterface
    open fun addss() {}

    @JavascriptInterface
    open fun deleteAccount(type: String) {}

    @JavascriptInterface
    open fun deleteregistration() {}

    @JavascriptInterface
    open fun mailaddresshandover() {}

    @JavascriptInterface
    open fun carinspectioncertificate() {}

    @JavascriptInterface
    open fun promotionLease() {}

    @JavascriptInterface
    open fun getCarwashInitialBenefitDialogDoNotShow() {}

    @JavascriptInterface
    open fun setCarwashInitialBenefitDialogDoNotShow(isChecked: Boolean) {}

    companion object {
        /** Web のページに付けるヘッダ（動いているアプリがカードのページに付けるものと同じ） */
        @JvmStatic
        fun appHeaders(): Map<String, String> =
            mapOf("X-CLS-App-Version" to "8.0.1/${AppInfomation.systemName}/${Build.VERSION.RELEASE}")

        /** 引き継ぎのページ（takeOverTransition の url）をアプリのヘッダを付けて開く */
        @JvmStatic
        suspend fun openTakeOverPage(fragment: BaseWebFragment, url: String) {
            fragment.webView.loadUrl(url, appHeaders())
        }
    }
}
