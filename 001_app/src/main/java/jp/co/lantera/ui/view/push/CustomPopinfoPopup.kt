/*
 * Builds the popup Popinfo shows for a message. onInitialized loads the layout, fills it with the
 * app label and the message's icon and text, and wires the two buttons. The open button hands the
 * message id to PopinfoClickHandler.
 */
package jp.co.lantera.ui.view.push

import popinfo.PopinfoClickHandler
import app.image.setOnSingleClickListener
import jp.co.lantera.R
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBasePopup

@Instrumented
class CustomPopinfoPopup: PopinfoBasePopup() {

    companion object {
        const val defaultCode = 0
    }

    /////////////////////////////////////////////////////////////////////////
    // override
    /////////////////////////////////////////////////////////////////////////

    // 開くボタン（PopinfoClickHandler）が開いたことを記録する
    public override fun trackEventPushOpen() = super.trackEventPushOpen()

    override fun onInitialized(messageId: Long, message: String?, iconUrl: String?) {
        LogInstrumentation.d(CustomPopinfoPopup::class.java.name, "onInitialized messageId:" + messageId + ", message:" + message)
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.popup_info_dialog)

        // タイトル設定
        val pm = packageManager
        // The title is always the application's own label, never anything from the message.
        val title = pm.getApplicationLabel(applicationInfo)
        findViewById<TextView>(R.id.title).text = title

        // アイコン設定
        val icon = findViewById<ImageView>(R.id.icon)
        PopinfoUtils.setIcon(this, icon, iconUrl)

        // メッセージ設定
        findViewById<TextView>(R.id.message).text = message

        // The cancel button only closes the popup and records nothing.
        findViewById<Button>(R.id.negative_button).setOnSingleClickListener { finish() }

        val btnOpen = findViewById<Button>(R.id.positive_button)
        btnOpen.setOnSingleClickListener(PopinfoClickHandler(this, messageId))
    }
}
