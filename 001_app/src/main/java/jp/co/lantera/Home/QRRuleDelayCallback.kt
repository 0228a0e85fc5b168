package jp.co.lantera.Home

/**
 * コスモSS Payの画面を表示する（ディープリンク）
 */
internal class QRRuleDelayCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.showQRPayPage()
    }
}
