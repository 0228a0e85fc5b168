/*
 * Navigation bar item view whose item layout and default margin come from the two resource ids it
 * returns; the NavigationBarItemView base class reads them when it builds the item.
 */
package app.nav;

import com.google.android.material.navigation.NavigationBarItemView;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.co.lantera.R;

public final class BottomNavItemView extends NavigationBarItemView {
	@Override
	public int getItemLayoutResId() {
		return R.layout.bottom_nav_item_layout;
	}

	@Override
	public int getItemDefaultMarginResId() {
		return R.dimen.mtrl_navigation_bar_item_default_margin;
	}

	public BottomNavItemView(@NonNull Context context) {
		super(context);
	}
}
