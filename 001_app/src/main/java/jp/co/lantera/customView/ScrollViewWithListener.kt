/*
 * Reports scroll changes of a ScrollView to a single registered listener. A change that lands
 * exactly on the bottom of the first child goes to onScrollToBottom instead of onScrollChanged.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

//スクロール監視用
class ScrollViewWithListener : ScrollView {
    private var mOnScrollChangedListener: OnScrollChangedListener? = null

    fun setOnScrollListener(listenerOn: OnScrollChangedListener) {
        this.mOnScrollChangedListener = listenerOn
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int)
    {
        super.onScrollChanged(x, y, oldx, oldy)

        // The view is at the bottom when its height plus y equals the first child's height. For
        // example, a height of 800 and a child of 2000 match only at y 1200. A child must exist at
        // index 0.
        if(this.getHeight() + y == this.getChildAt(0).getHeight() - 0) {
            this.mOnScrollChangedListener?.onScrollToBottom(y)
        } else {
            this.mOnScrollChangedListener?.onScrollChanged(x, y, oldx, oldy)
        }
    }

    interface OnScrollChangedListener
    {
        fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int)
        fun onScrollToBottom(y: Int)
    }

    constructor(context: Context) : this(context, null, 0) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

}
