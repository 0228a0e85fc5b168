package jp.co.lantera.Home

/**
 * 外部から渡されたクーポンページを表示する（ディープリンク）
 */
internal class JpPopinfoCouponDelayCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.showJpPopinfoCouponPage()
    }
}
