package jp.co.lantera.ui.view.home

/**
 * ホームのビューモデル（HomeViewModel.message）が画面に出させる知らせ。
 */
sealed class HomeMessage {
    // トースト（length は Toast.LENGTH_SHORT / LENGTH_LONG）
    class Toast(val message: String, val length: Int) : HomeMessage()

    // OK だけのダイアログ
    class Dialog(val message: String) : HomeMessage()

    // 原因のわからないエラー
    object UnknownError : HomeMessage()

    // ログアウト（hasError ならエラーを知らせてから）
    class Logout(val hasError: Boolean) : HomeMessage()
}
