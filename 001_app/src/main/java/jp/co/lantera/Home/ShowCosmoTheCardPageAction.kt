/*
 * Asks the fragment to show the card application page.
 */
package jp.co.lantera.Home

/**
 * コスモ・ザ・カードの申し込み画面を表示する
 */
internal class ShowCosmoTheCardPageAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.showCosmoTheCardPage()
    }
}
