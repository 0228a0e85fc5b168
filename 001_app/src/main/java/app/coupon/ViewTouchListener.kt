/*
 * Routes touch events to one of five gesture behaviours, chosen by the kind number given at
 * construction. For the coupon card it runs a horizontal drag whose start state lives in
 * CouponUseFragment2's fields; past a threshold it animates the card off screen and calls
 * useCoupon(). For the QR reader it restarts camera autofocus, for a dropdown field it toggles the
 * list, and for the two feed fragments it forwards the event to their gesture detector through
 * reflection.
 */
package app.coupon

import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import com.braze.ui.BrazeFeedFragment
import com.braze.ui.BrazeXamarinFormsFeedFragment
import jp.co.lantera.ui.view.qr.QrReadActivity

/**
 * kind picks the target cast: 0 CouponUseFragment2, 1 QrReadActivity, 2 an AutoCompleteTextView, 3 BrazeFeedFragment,
 * any other BrazeXamarinFormsFeedFragment. A mismatched target throws ClassCastException.
 */
internal class ViewTouchListener(private val kind: Int, private val target: Any) :
    View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                // Drag the coupon horizontally; swiping far enough to either side uses it
                val _this = target as CouponUseFragment2
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Example: card at x 40 touched at rawX 100 gives dragOffset 60; moving to
                        // rawX 250 puts the card at 190.
                        _this.initialX = view.x
                        _this.dragOffset = event.rawX - view.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        view.x = event.rawX - _this.dragOffset
                    }
                    MotionEvent.ACTION_UP -> {
                        when {
                            // With initialX 40, a release right of 340 slides right, one left of
                            // -260 slides left, and anything between snaps back to 40.
                            view.x > _this.initialX + SWIPE_THRESHOLD -> {
                                // Animating to the screen width moves the card fully off the right
                                // edge.
                                val deviceWidth =
                                    _this.requireContext().resources.displayMetrics.widthPixels
                                _this.binding!!.couponLayout.animate()
                                    .x(deviceWidth.toFloat())
                                    .setDuration(SWIPE_DURATION)
                                    .withEndAction {
                                        // A disabled view no longer receives its OnTouchListener
                                        // calls, so a further drag cannot trigger a second use.
                                        _this.binding!!.couponLayout.isEnabled = false
                                        _this.viewModel.useCoupon()
                                    }
                                    .start()
                            }
                            view.x < _this.initialX - SWIPE_THRESHOLD -> {
                                // Moving to minus its own width puts the card's right edge at x 0,
                                // off the left side.
                                _this.binding!!.couponLayout.animate()
                                    .x(-_this.binding!!.couponLayout.width.toFloat())
                                    .setDuration(SWIPE_DURATION)
                                    .withEndAction {
                                        _this.binding!!.couponLayout.isEnabled = false
                                        _this.viewModel.useCoupon()
                                    }
                                    .start()
                            }
                            else -> {
                                view.animate().x(_this.initialX).setDuration(SWIPE_DURATION)
                                    .start()
                            }
                        }
                    }
                }
                // Returning true on ACTION_DOWN is what keeps MOVE and UP events arriving here.
                return true
            }
            1 -> {
                val _this = target as QrReadActivity
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Cancel then restart gives each touch a fresh focus pass; the result callback
                    // is ignored, and returning false lets the view handle the touch too.
                    _this.camera?.cancelAutoFocus()
                    _this.camera?.autoFocus { _, _ -> }
                }
                return false
            }
            2 -> {
                // Material's dropdown field: a release shows or hides its list (the end icon's
                // timing state is private to the library)
                val _this = target as AutoCompleteTextView
                if (event.action == MotionEvent.ACTION_UP) {
                    if (_this.isPopupShowing) _this.dismissDropDown() else _this.showDropDown()
                }
                // Returning false keeps the field's own touch handling, such as cursor placement.
                return false
            }
            3 -> {
                // The feed's gesture detector is private to the fragment
                return feedGesture(target as BrazeFeedFragment, event)
            }
            else -> {
                return feedGesture(target as BrazeXamarinFormsFeedFragment, event)
            }
        }
    }

    // Hands the touch to the feed fragment's gesture detector
    private fun feedGesture(fragment: Any, event: MotionEvent): Boolean =
        (fragment.javaClass.getDeclaredField("mGestureDetector").apply { isAccessible = true }
            .get(fragment) as androidx.core.view.GestureDetectorCompat).onTouchEvent(event)

    companion object {
        // Pixels of horizontal travel that count as a swipe, and milliseconds for every slide or
        // snap-back animation.
        private const val SWIPE_THRESHOLD = 300f
        private const val SWIPE_DURATION = 200L
    }
}
