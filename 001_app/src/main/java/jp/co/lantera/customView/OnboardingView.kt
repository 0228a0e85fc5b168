/*
 * Shows a one-time onboarding balloon with a close button and stores in default shared preferences
 * that it has been shown. show() reads that flag and close() sets it, so once the user closes the
 * balloon, every later show() call leaves it hidden.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.OnboardingShowFlagKey

/**
 * オンボーディングビュー
 * @param context コンテキスト
 * @param attrs 属性値
 */
class OnboardingView (context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs){

    private val tabText : TextView
    private val closeButton: Button

    init {
        // コンポーネント。xmlをBindし、コンポーネントを表示
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_on_boarding, this)

        tabText = findViewById(R.id.tabText)
        closeButton = findViewById(R.id.closeButton)

        // 背面へのタッチを遮断する
        setOnTouchListener { _, _ ->
            true
        }

    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * ボタンの動作を設定する
     */
    fun setButtonAction(action: () -> Unit) {
        closeButton.setOnClickListener {
            AnalyticsManager.sendEvent("Onboarding",
                mapOf(Pair("CLOSE", "TAP")))
            // close() runs first, so the flag is saved and the view hidden before the caller's
            // action runs.
            close()
            action()
        }
    }

    /**
     * ビューを表示状態に変更する
     * @param positionX 吹き出し出現位置
     */
    fun show(positionX: Float? = null) {
        if(isShowed()) {
            visibility = View.INVISIBLE
        } else {
            if(positionX != null) {
                // Only the balloon text moves; the rest of the view keeps its layout position.
                tabText.x = positionX.toFloat()
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * ビューを非表示状態に変更する
     */
    fun close() {
        // 表示済みフラグを保存する
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(OnboardingShowFlagKey, true).apply()
        visibility = View.INVISIBLE

    }

    /**
     * ヘルプ吹き出しを表示したかどうかチェックする
     * @return 表示したかどうか true...表示した, false...表示してない
     */
    fun isShowed() : Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OnboardingShowFlagKey, false)
    }

    /**
     * ヘルプ吹き出しの表示状態をチェックする
     * @return 表示状態か否か true...表示状態, false...非表示
     */
    fun isShowing() : Boolean {
        return (visibility == View.VISIBLE)
    }
}
