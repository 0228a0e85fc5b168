package jp.co.lantera.Home

/**
 * オーパスの入会画面を表示する（ディープリンク）
 */
internal class OpassDelayCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.showOpassPage()
    }
}
