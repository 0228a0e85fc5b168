package app.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.coupon.CouponUseFragment2

/**
 * 画面の view のライフサイクルを見るオブザーバ（kind で相手を選ぶ）。kind 2：クーポン利用ダイアログ（CouponUseFragment2）で、
 * 再開のたびにスワイプで動いたクーポンの枠を最初の位置（最初の再開で覚える startPosition）に戻す。
 */
class FragmentLifecycleObserver(private val kind: Int, private val target: Any) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        if (kind == 2) {
            val fragment = target as CouponUseFragment2
            val couponLayout = fragment.binding!!.couponLayout
            if (fragment.startPosition < 0) {
                fragment.startPosition = couponLayout.x
            } else {
                couponLayout.x = fragment.startPosition
            }
        }
    }
}
