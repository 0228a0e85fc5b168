/*
 * Fixed, ordered array of four attribute ids from the app's R.attr class.
 */
package app.di;

import jp.co.lantera.R;

public abstract class ResourceIds {
	public static final int[] attrIds = new int[]{
			R.attr.animationDuration,
			R.attr.animationEasing,
			R.attr.maxWidth,
			R.attr.selectedItemSize
	};
}
