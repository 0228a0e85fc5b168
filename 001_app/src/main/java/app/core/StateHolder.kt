package app.core

import android.view.View
import android.widget.ListView

/**
 * メーカー選択の画面（ui.view.qr.MakerSelectActivity）のビュー：primary はメーカーの一覧、secondary は OK ボタン。
 */
class StateHolder {
    var primary: View? = null
    var secondary: View? = null

    val listView: ListView
        get() = primary as ListView
}
