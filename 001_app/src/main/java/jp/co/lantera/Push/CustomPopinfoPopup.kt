/*
 * Shows a custom popinfo popup. onInitialized picks the lock-screen or normal layout, then fills
 * that layout's views with the app name, icon and message. The layout has to be set first, because
 * the widgets are looked up by IDs that both layouts must contain. The show button passes the
 * message id to SplashActivity when AppInfomation has no one-time token, or to MainActivity
 * otherwise, and then closes the popup. The finish button only closes it.
 */
package jp.co.lantera.Push

import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.SplashActivity
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.popinfoMessageID
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBasePopup

class CustomPopinfoPopup : PopinfoBasePopup() {

    protected override fun onInitialized(
        lockScreen: Boolean,
        id: Long,
        message: String?,
        icon: String?
    ) {
        // ポップアップにレイアウトをセットしてください
        if (lockScreen) {
            // ロックスクリーンで表示する際のレイアウトをセット
            setupDefautLockScreenPopupLayout()
        } else {
            // 通常の表示の場合のレイアウトをセット
            setupDefautLayout()
        }

        // ポップアップウィジェットを設定してください
        setupDefaultWidgets(id, message, icon)
    }

    /**
     * この関数では[R.layout.popinfo_popup]をレイアウトとして設定する
     */
    private fun setupDefautLayout() {
        setContentView(R.layout.popinfo_popup)
    }

    /**
     * この関数では[R.layout.popinfo_popup_lockscreen]をレイアウトとして設定する
     */
    private fun setupDefautLockScreenPopupLayout() {
        // These flags let the popup show over the keyguard and wake the screen, and they are added
        // before the content view is set.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        setContentView(R.layout.popinfo_popup_lockscreen)
    }

    /**
     * 指定のレイアウトのウィジェットを設定する
     */
    private fun setupDefaultWidgets(id: Long, message: String?, icon: String?) {
        val appName = findViewById<View>(R.id.app_name) as TextView
        // The title comes from the app's own label, not from the push message.
        appName.setText(packageManager.getApplicationLabel(applicationInfo))

        val iconView = findViewById<View>(R.id.icon) as ImageView
        PopinfoUtils.setIcon(this, iconView, icon)

        val messageView = findViewById<View>(R.id.message) as TextView
        messageView.setText(message)

        (findViewById<View>(R.id.finish) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        (findViewById<View>(R.id.show) as Button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                println("CPPop : INIT")
                // The push-open event is recorded before any navigation starts.
                trackEventPushOpen()

                // Without a one-time token the user goes through SplashActivity first, and both
                // branches pass the same id under popinfoMessageID.
                if(AppInfomation.oneTimeToken == null){
                    var intent = Intent(this@CustomPopinfoPopup, SplashActivity::class.java)
                    intent.putExtra(popinfoMessageID, id)
                    startActivity(intent);
                    finish()
                }
                else{
                    var intent = Intent(this@CustomPopinfoPopup, MainActivity::class.java)
                    intent.putExtra(popinfoMessageID, id);
                    startActivity(intent);
                    finish()
                }
            }
        })
    }
}
