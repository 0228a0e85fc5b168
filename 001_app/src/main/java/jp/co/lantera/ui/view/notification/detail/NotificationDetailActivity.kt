/*
 * Shows a single native notification's body, category, date and note, marks it read, and wires the
 * toolbar and link button to NotificationActionHandler codes. The base message view delivers the
 * message in onInitialized, which inflates the layout and binding. onCreate then fills the views
 * from the NotificationData passed in the intent, so it relies on onInitialized having run during
 * super.onCreate. Text is kept at a fixed font scale, and each resume fires a user info request.
 */
package jp.co.lantera.ui.view.notification.detail

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.api.UserInfoApiConfig
import app.engagement.EventTracker
import app.image.getSerializableExtraCompat
import app.image.setOnSingleClickListener
import app.mainthread.ActionLambda
import app.util.AppUtils
import jp.co.lantera.common.dateToString
import jp.co.lantera.R
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView
import jp.quavalor.popinfo.sdk.data.PopinfoMessage
import app.notification2.NotificationActionHandler
import app.notification2.NotificationData
import app.notification2.NotificationWebChromeClient
import app.notification2.NotificationWebViewClient
import app.ui.binding.IncludeToolbarBinding
import viewbinding.ActivityNotificationDetailBinding

/**
 * POPINFOを表示する.
 */
class NotificationDetailActivity : PopinfoBaseMessageView() {
    private lateinit var binding: ActivityNotificationDetailBinding
    /**
     * Taken from the "notification" extra; the !! throws when it is missing, so every launching
     * intent must carry it.
     */
    lateinit var notification: NotificationData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notification =
            this.intent.getSerializableExtraCompat("notification", NotificationData::class.java)!!

        EventTracker.sendSimpleEvent("OSHIRASE_DETAIL")

        val toolBarBinding = IncludeToolbarBinding.bind(findViewById(R.id.toolbar))
        toolBarBinding.title.visibility = View.VISIBLE
        toolBarBinding.backIcon.visibility = View.VISIBLE
        toolBarBinding.icSupport.visibility = View.VISIBLE
        toolBarBinding.menuIcon.visibility = View.GONE
        toolBarBinding.tabBar.visibility = View.GONE

        // Each control passes its own code, so one handler class serves back, support and the link
        // button.
        toolBarBinding.backIcon.setOnSingleClickListener(NotificationActionHandler(this, 1))
        toolBarBinding.icSupport.setOnSingleClickListener(NotificationActionHandler(this, 2))

        toolBarBinding.title.text = getText(R.string.os_nav_notification)

        binding.bodyText.text = notification.body

        binding.categoryText.text = notification.category
        binding.dateText.text = dateToString(notification.receivedAt, "yyyy/MM/dd")

        val isReaded = notification.read
        // Read notifications show the note as HTML in the web view; unread ones show it as plain
        // text.
        if (isReaded) {
            binding.noteText.visibility = View.GONE
            binding.webView.webChromeClient = NotificationWebChromeClient(this@NotificationDetailActivity)
            binding.webView.webViewClient = NotificationWebViewClient(0, this@NotificationDetailActivity)
            binding.webView.visibility = View.VISIBLE
            // % is encoded first so that the escapes added by later replacements are not encoded
            // again. "50%?" becomes "50%25%3f"; encoding % last would turn it into "50%253f".
            val body =
                notification.note.replace("%", "%25").replace("\\", "%5c").replace("?", "%3f").replace(
                    "#",
                    "%23",
                )
            binding.webView.loadData(body, "text/html; charset=UTF-8", null)
        } else {
            binding.noteText.text = notification.note
        }
        // The read flag is updated after the content is bound, on every creation of this screen.
        PopinfoUtils.updateReadFlag(this, notification.id.toLong())

        binding.urlButton.apply {
            // Only the label depends on the type; in every branch the button is hidden when link
            // is null or empty.
            when (notification.type) {
                "shaken_schedule" -> {
                    text = "車検トップ"
                    visibility = if (notification.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                "shaken_complete" -> {
                    text = "お支払い方法の選択"
                    visibility = if (notification.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                "shaken_remind" -> {
                    text = "確認する"
                    visibility = if (notification.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                "shaken_thanks" -> {
                    text = "アンケートリンクトップ"
                    visibility = if (notification.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                else -> {
                    text = "開く"
                    visibility = if (notification.link.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }

            setOnSingleClickListener(NotificationActionHandler(this@NotificationDetailActivity, 3))
        }
    }

    var state = 0
    // PopinfoActivity の getMessageId と重ならない JVM 名
    @get:JvmName("shownMessageId")
    @set:JvmName("setShownMessageId")
    var messageId: Long = 0

    companion object {
        private const val VISIBLE = View.VISIBLE
    }

    /**
     * A null message returns before the content view and binding are set.
     */
    override fun onInitialized(onPopinfoMessage: PopinfoMessage?) {
        if (onPopinfoMessage == null) {
            return
        }
        setContentView(R.layout.activity_notification_detail)
        binding = ActivityNotificationDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val webView = binding.webView
        webView.visibility = View.GONE

        // HTML content gets the base view's web view settings and its default client; other
        // content types leave the web view hidden.
        if (TextUtils.equals(onPopinfoMessage.contentType, "text/html")) {
            setPopinfoMessageWebViewSettings(webView, onPopinfoMessage.content)
                .webViewClient = PopinfoBaseMessageView.DefaultWebViewClient(this)
        }

        val button = binding.urlButton
        messageId = onPopinfoMessage.id
        val url = onPopinfoMessage.url

        // messageIdが0以上の場合は有効な値とみなす
        if ((messageId >= 0) && !TextUtils.isEmpty(url)) {
            button!!.visibility = VISIBLE
        }

        // Invokes ActionLambda with code 12 and the url read above, captured at setup time.
        button!!.setOnSingleClickListener { ActionLambda(this, 12, url)(it) }
    }

    override fun attachBaseContext(newBase: Context) {
        // Copies the incoming configuration so that only fontScale changes; a system scale of 1.3
        // still renders at 1.0 here.
        val newOverride = Configuration(newBase.resources.configuration)
        // font_scale 固定
        newOverride.fontScale = 1.0f
        super.attachBaseContext(newBase.createConfigurationContext(newOverride))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the link target, and handler code 0
        // receives the result.
        AppUtils.execute(UserInfoApiConfig(), NotificationActionHandler(this, 0))
    }
}
