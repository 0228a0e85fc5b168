/*
 * Reads Material elevation-overlay theme values and screen density from a Context once, at
 * construction.
 */
package app.layout;

import android.content.Context;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import jp.co.lantera.R;

public final class DimensionAttrs {

    /**
     * Math.round returns 5 as a long, and the cast makes it an int.
     */
    public static final int ROUNDED_VALUE = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int spacing;
    public final int margin;
    public final int gutter;
    public final float density;

    public DimensionAttrs(Context context) {
        // Defaults to false when the theme does not set the attribute.
        boolean attr = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        // spacing, margin and gutter hold resolved color ints, each 0 when the theme lacks its
        // attribute.
        int spacing = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int margin = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int gutter = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Pixels per density-independent pixel for this context's display.
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = attr;
        this.spacing = spacing;
        this.margin = margin;
        this.gutter = gutter;
        this.density = density;
    }
}
