package jp.co.lantera

import android.content.Intent
import android.os.Bundle

import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.addMySsUrl
import jp.co.lantera.common.sCode
import jp.co.lantera.common.ssMapHeaderTitle

/**
 * SS選択（マイSS設定・SS追加）のWebView画面
 * 選択されたSSコードを sCode で呼び出し元へ返す
 */
class WebViewActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        parent = findViewById(R.id.parentView)

        val url = intent.getStringExtra(addMySsUrl) ?: ""
        val title = intent.getStringExtra(ssMapHeaderTitle) ?: ""

        val fragment = WebViewFragment.getFragment(url, true, title, next = {
            // SS選択完了
            val data = Intent()
            data.putExtra(sCode, AppInfomation.bestMySSCd)
            setResult(RESULT_OK, data)
            finish()
        })
        // ヘッダーの戻るボタンで閉じる
        fragment.backClicked = {
            finish()
        }
        supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
    }
}
