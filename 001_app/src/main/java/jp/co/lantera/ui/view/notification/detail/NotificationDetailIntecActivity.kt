/*
 * Shows the detail screen for one notification, using a NotificationData passed in the launching
 * intent. attachBaseContext pins the font scale before any view exists. onCreate then sets up the
 * shared toolbar, fills the category, date and body fields, and renders the note in a WebView or
 * as plain text depending on the read flag. Each creation sends an analytics event and a
 * UserReadFlag request. Each resume runs a UserInfoApiConfig request whose result goes to a
 * ScreenActionLambda.
 */
package jp.co.lantera.ui.view.notification.detail

import viewbinding.ActivityNotificationDetailBinding
import app.ui.binding.IncludeToolbarBinding
import app.api.UserInfoApiConfig
import api.UserReadFlag
import app.webview.BaseActivity
import app.notification2.NotificationData
import app.notification2.NotificationWebViewClient
import app.notification2.ResultValueMapper
import app.notification2.ScreenActionLambda
import app.notification2.WebDialogChromeClient
import app.engagement.EventTracker
import app.image.getSerializableExtraCompat
import app.image.setOnSingleClickListener
import app.util.AppUtils
import jp.co.lantera.common.dateToString
import jp.co.lantera.R
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

class NotificationDetailIntecActivity : BaseActivity() {

    lateinit var binding: ActivityNotificationDetailBinding
    lateinit var notification: NotificationData

    companion object {
        const val defaultCode = 0
    }

    override fun attachBaseContext(newBase: Context) {
        // The incoming configuration is copied so that only fontScale changes, and the context
        // built from it is handed to super, so every resource and layout in this activity ignores
        // the system font size setting.
        val newConfig = Configuration(newBase.resources.configuration)
        newConfig.fontScale = 1.0f  // デフォルトフォントサイズで固定
        val c: Context = newBase.createConfigurationContext(newConfig)
        super.attachBaseContext(c)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationDetailBinding.inflate(layoutInflater)
        // The not-null assertion throws if the intent lacks a NotificationData under
        // "notification", so every caller must supply it.
        notification = intent.getSerializableExtraCompat("notification", NotificationData::class.java)!!
        setContentView(binding.root)

        EventTracker.sendSimpleEvent("OSHIRASE_DETAIL")  // お知らせ詳細画面表示
        // ヘッダー
        val header = IncludeToolbarBinding.bind(findViewById(R.id.header))
        header.titleTextView.visibility = View.VISIBLE
        header.backIcon.visibility = View.VISIBLE
        header.icSupport.visibility = View.VISIBLE
        header.btnBookmark.visibility = View.GONE
        header.btnShare.visibility = View.GONE
        // 押下による動作を設定
        header.backIcon.setOnSingleClickListener(ScreenActionLambda(this, 1))
        header.icSupport.setOnSingleClickListener(ScreenActionLambda(this, 2))
        // タイトル設定
        header.titleTextView.text = getText(R.string.informatin_detail_title)  // お知らせ

        // お知らせｄの各要素を設定
        binding.bodyText.text = notification.body
        binding.categoryText.text = notification.category
        binding.dateText.text = dateToString(notification.receivedAt, "yyyy/MM/dd")

        // 本文
        if (notification.read) {
            // WebViewで表示
            binding.noteText.visibility = View.GONE
            val webClient = WebDialogChromeClient(this)
            binding.webView.webChromeClient = webClient
            binding.webView.webViewClient = NotificationWebViewClient(1, this)
            binding.webView.visibility = View.VISIBLE
            // WebViewで表示する際に問題が出る文字列のみ置き換える
            val escapedNote = notification.note.replace("%", "%25")
                .replace("\\", "%5C").replace("?", "%3f").replace("#", "%23")
            // The note is percent-encoded for characters that loadData would read as URL syntax.
            // "%" is replaced first so the "%" added by the later replacements is not encoded
            // again: "50%?" becomes "50%25%3f", not "50%25%253f".
            binding.webView.loadData(escapedNote, "text/html; charset=UTF-8", null)
        } else {
            // 通常表示（テキスト）
            binding.noteText.text = notification.note
        }

        // 開封通知
        AppUtils.execute(UserReadFlag(notification.label, notification.title), ResultValueMapper)
    }

    // ホームの取得（クーポンのリンク）が終わったら読み込み中の表示を外す
    fun onHomeLoaded() = hideOverlay()

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, not only the first, so the user info
        // request repeats each time the screen is resumed.
        AppUtils.execute(UserInfoApiConfig(), ScreenActionLambda(this, 0))
    }

}
