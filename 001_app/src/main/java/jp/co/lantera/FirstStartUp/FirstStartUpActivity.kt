/*
 * Runs the first-run flow. onCreate picks the starting fragment from an intent flag. Fragments
 * push titles through setTitle, and the header's back action restores those titles while it pops
 * the fragment back stack, so the two stacks stay matched only when each setTitle call pairs with
 * one back-stack entry. onResume adjusts the back button when the web screen is showing.
 */
package jp.co.lantera.FirstStartUp

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.MYSSSTATUSIS0
import jp.co.lantera.common.IsExistBestMyssKey
import jp.co.lantera.common.isLocationPermissionGranted
import jp.co.lantera.customView.NavigationHeader

///
///  FirstStartUpActivity
/// 初起動時のアクティビティ
class FirstStartUpActivity : CommonActivity() {
    /// ナビゲーションヘッダ
    lateinit var navigationBar: NavigationHeader
    /// 戻るタイトル履歴
    var beforeTitleList: MutableList<Map<String, Any>> = mutableListOf()
    // region Main

    /// 画面初期化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_start_up)
        parent = findViewById(R.id.parentView)
        navigationBar = findViewById(R.id.navigationBar)
        navigationBar.setOnClickListener {
            // 戻るボタンを押したとき
            if (!navigationBar.isBackButtonHidden()) {
                // Entries come only from setTitle. When the list is empty, as on the first screen,
                // the restore is skipped but the fragment back stack is still popped.
                if (beforeTitleList.isNotEmpty()) {
                    // タイトル設定を元に戻す
                    val map = beforeTitleList.last()
                    navigationBar.setTitle(map["title"] as String)
                    navigationBar.backButtonVisible(map["backButton"] as Boolean)
                    beforeTitleList.removeAt(beforeTitleList.lastIndex)
                }
                supportFragmentManager.popBackStack()
            }
        }
        // 中身を作成する 【mySSステータスが0だったときはWebviewを設定する】
        if (savedInstanceState != null) return
        var addFragment: Fragment
        if (intent.getBooleanExtra(MYSSSTATUSIS0, false)) {
            // The URL builder gets 2 when location permission is granted and 3 otherwise.
            addFragment = WebViewFragment.getFragment(WebViewFragment.myssSettingURL(if (isLocationPermissionGranted()) 2 else 3))
        } else {
            addFragment = AgreementFragment()
        }
        supportFragmentManager.beginTransaction().apply {
            add(R.id.container, addFragment)
        }.commit()
        //// トラッキング計測
        if (AppInfomation.tsid == null) { // 新規ユーザーの時
            AnalyticsManager.sendEvent("INSTALL", mapOf("NEW" to "NEW"))
        } else { // バージョンアップの時
            AnalyticsManager.sendEvent("INSTALL", mapOf("VERSIONUP" to "VERSIONUP"))
        }
    }

    /// 画面表示
    override fun onResume() {
        super.onResume()
        // Only the web screen changes the back button here. If the button is already visible, it
        // stays visible only while bestMySSCd is empty. If it is not visible, it is shown when the
        // saved IsExistBestMyssKey flag is false or missing.
        var frag = supportFragmentManager.findFragmentById(R.id.container)
        // Web画面のとき
        if (frag is WebViewFragment) {
            runOnUiThread {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                var bestmyssFlg = sharedPreferences.getBoolean(IsExistBestMyssKey, false)
                if (navigationBar.isBackButtonVisible()) {
                    // BestMySSコードがない時は表示する
                    if (AppInfomation.bestMySSCd == "") {
                        navigationBar.backButtonVisible(true)
                    } else {
                        navigationBar.backButtonVisible(false)
                    }
                } else {
                    // ベストmySSがない時は表示する
                    navigationBar.backButtonVisible(!bestmyssFlg)
                }
            }
        }
    }

    // endregion

    // region Navigation Setting

    /// 画面タイトルを設定
    fun setTitle(title: String, isBackHidden: Boolean) {
        // Saves the current title text and hidden state before replacing them. The header's click
        // handler later passes the saved hidden value straight to backButtonVisible, just as
        // isBackHidden is passed here.
        beforeTitleList.add(mapOf("title" to navigationBar.findViewById<TextView>(R.id.title).text.toString(), "backButton" to navigationBar.isBackButtonHidden()))
        navigationBar.setTitle(title)
        navigationBar.backButtonVisible(isBackHidden)
    }

    // endregion

    // region superNavigation
    /// OverRide region

    /// ハードウェア戻るボタン押したとき
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) : Boolean  {
        // While the header's back button is hidden, the back key returns false without calling
        // super, so the default back handling never starts.
        if (navigationBar.isBackButtonHidden() && keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /// 結果を表示中のフラグメントに渡す
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(R.id.container))?.onActivityResult(requestCode, resultCode, data)
    }
    // endregion
    /// 破棄前処理
    override fun finish() {
        // Clears the shared error message every time this activity finishes, including when
        // SSIDFinishFragment closes it.
        AppInfomation.resetErrorMessage()
        super.finish()
    }
}
