package notifications

import android.animation.ValueAnimator
import android.view.ViewGroup
import app.ui.binding.ConstraintItemBinding

/**
 * タブの高さのアニメーション：kind 0 と 2 はタブの下の線（dividerView）、1 と 3 はタブの枠（constraintLayout）の高さを
 * アニメーションの値にする。
 */
class TabHeightAnimator(
    private val params: ViewGroup.LayoutParams,
    private val binding: ConstraintItemBinding,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        params.height = animation.animatedValue as Int
        if (kind % 2 == 0) {
            binding.dividerView.layoutParams = params
        } else {
            binding.constraintLayout.layoutParams = params
        }
    }
}
