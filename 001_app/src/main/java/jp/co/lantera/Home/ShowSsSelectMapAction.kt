/*
 * Opens the station select map through the fragment, passing an empty argument.
 */
package jp.co.lantera.Home

/**
 * ガソリンスタンド選択画面へ遷移する
 */
internal class ShowSsSelectMapAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.showSSSelectMap("")
    }
}
