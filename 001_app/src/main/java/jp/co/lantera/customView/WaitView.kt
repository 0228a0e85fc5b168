package jp.co.lantera.customView

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import jp.co.lantera.R

/**
 * 通信中の待機ビュー
 * A full-screen overlay with a spinner, added by setWaitView and removed by removeWaitView.
 */
class WaitView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wait, this)

        // 背面へのタッチを遮断する
        setOnTouchListener { _, _ ->
            true
        }
    }
}
