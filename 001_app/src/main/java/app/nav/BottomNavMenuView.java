/*
 * Horizontal menu strip that gives each child item view a width in onMeasure and places the
 * children edge to edge in onLayout. onMeasure stores one width per child in childWidths, measures
 * each visible child at exactly that width and takes the sum as its own width. onLayout uses those
 * measured widths, so it relies on a measure pass having run first. Four dimension resources read
 * in the constructor cap and floor the widths.
 */
package app.nav;

import R2.f_2;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.lantera.R;

import m.l_2;

public final class BottomNavMenuView extends f_2 {
	/**
	 * Holds one entry per child, by child index, with 0 for gone children, so the second measure
	 * pass can index it directly.
	 */
	public final ArrayList<Integer> childWidths;
	public boolean itemHorizontalTranslationEnabled;
	public final int itemSpacing;
	public final int maxActiveItemWidth;
	public final int maxItemWidth;
	public final int minActiveItemWidth;

	public BottomNavMenuView(@NonNull Context context) {
		super(context);
		childWidths = new ArrayList();
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		this.setLayoutParams(params);
		Resources resources = this.getResources();
		this.maxItemWidth = resources.getDimensionPixelSize(R.dimen.mtrl_navigation_bar_item_max_width);
		this.itemSpacing = resources.getDimensionPixelSize(R.dimen.mtrl_bottom_nav_item_spacing);
		this.maxActiveItemWidth =
				resources.getDimensionPixelSize(R.dimen.mtrl_bottom_nav_active_item_max_width);
		this.minActiveItemWidth =
				resources.getDimensionPixelSize(R.dimen.mtrl_bottom_nav_active_item_min_width);
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = this.getChildCount();
		// right and bottom become width and height, left the running offset and top the child index
		right = right - left;
		bottom = bottom - top;
		left = 0;

		for (top = 0; top < childCount; ++top) {
			View child = this.getChildAt(top);
			if (child.getVisibility() != View.GONE) {
				// When getLayoutDirection returns 1, children fill from the right edge: with width
				// 300 and two 100-pixel children, the first spans 200 to 300 and the second 100 to
				// 200.
				if (this.getLayoutDirection() == 1) {
					int end = right - left;
					child.layout(end - child.getMeasuredWidth(), 0, end, bottom);

				} else {
					child.layout(left, 0, left + child.getMeasuredWidth(), bottom);
				}

				left += child.getMeasuredWidth();
			}
		}

	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		l_2 menu = this.getMenu();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int itemCount = menu.l().size();
		int childCount = this.getChildCount();
		this.childWidths.clear();
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, 1073741824);
		int labelVisibilityMode = this.getLabelVisibilityMode();
		boolean shifting;
		// Mode -1 shifts only with more than three items, mode 0 always shifts, and any other mode
		// never does.
		if (labelVisibilityMode == -1) {
			shifting = false;
			if (itemCount > 3) {
				shifting = true;
			}
		} else {
			shifting = false;
			if (labelVisibilityMode == 0) {
				shifting = true;
			}
		}

		int childWidth;
		// Shifting with translation gives the selected child its own slot width. For example, with
		// width 1000, four items, the selected child first and measured at 150, min active 100,
		// max active 200, spacing 50 and max item 250, the active width is 150 and 850 remain.
		// Each inactive width is then min(283, 250) = 250, leaving an extra 100, so each visible
		// child in turn takes one more pixel: 151, 251, 251, 251.
		if (shifting && this.itemHorizontalTranslationEnabled) {
			View selectedChild = this.getChildAt(this.getSelectedItemPosition());
			int activeWidth;
			if (selectedChild.getVisibility() != View.GONE) {
				selectedChild.measure(MeasureSpec.makeMeasureSpec(this.maxActiveItemWidth, MeasureSpec.AT_MOST),
						heightSpec);
				activeWidth = Math.max(this.minActiveItemWidth, selectedChild.getMeasuredWidth());
			} else {
				activeWidth = this.minActiveItemWidth;
			}

			int inactiveCount = itemCount - (selectedChild.getVisibility() != View.GONE ? 1 : 0);
			int activeItemWidth = Math.min(width - this.itemSpacing * inactiveCount,
					Math.min(activeWidth, this.maxActiveItemWidth));
			int remaining = width - activeItemWidth;
			// Falls back to 1 when inactiveCount is 0, so the division never divides by zero.
			int divisor = inactiveCount == 0 ? 1 : inactiveCount;
			int inactiveItemWidth = Math.min(remaining / divisor, this.maxItemWidth);
			int extra = remaining - inactiveCount * inactiveItemWidth;

			for (int index = 0; index < childCount; ++index) {
				if (this.getChildAt(index).getVisibility() != View.GONE) {
					childWidth = inactiveItemWidth;
					if (index == this.getSelectedItemPosition()) {
						childWidth = activeItemWidth;
					}

					if (extra > 0) {
						++childWidth;
						--extra;
					}
				} else {
					childWidth = 0;
				}

				this.childWidths.add(childWidth);
			}
		} else {
			// Equal split capped at maxActiveItemWidth, with leftover pixels handed out one per
			// visible child from the start: width 1000 over three items gives 333 with 1 extra, so
			// the widths are 334, 333, 333.
			int divisor = itemCount == 0 ? 1 : itemCount;
			int itemWidth = Math.min(width / divisor, this.maxActiveItemWidth);
			int extra = width - itemWidth * itemCount;

			for (int index = 0; index < childCount; ++index) {
				if (this.getChildAt(index).getVisibility() != View.GONE) {
					childWidth = itemWidth;
					if (extra > 0) {
						childWidth = itemWidth + 1;
						--extra;
					}
				} else {
					childWidth = 0;
				}

				this.childWidths.add(childWidth);
			}
		}

		int totalWidth = 0;

		for (int index = 0; index < childCount; ++index) {
			View child = this.getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				child.measure(MeasureSpec.makeMeasureSpec((Integer) this.childWidths.get(index),
						MeasureSpec.EXACTLY), heightSpec);
				child.getLayoutParams().width = child.getMeasuredWidth();
				totalWidth += child.getMeasuredWidth();
			}
		}

		this.setMeasuredDimension(totalWidth, height);
	}

	/**
	 * Only stores the flag; it takes effect at the next measure pass, which this setter does not
	 * request.
	 */
	public void setItemHorizontalTranslationEnabled(boolean enabled) {
		this.itemHorizontalTranslationEnabled = enabled;
	}
}
