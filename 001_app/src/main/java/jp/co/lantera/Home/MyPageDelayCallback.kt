package jp.co.lantera.Home

/**
 * マイページ（設定画面）を表示する（ディープリンク）
 */
internal class MyPageDelayCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.showSupportPage()
    }
}
