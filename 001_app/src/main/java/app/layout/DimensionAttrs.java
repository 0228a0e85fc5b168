package app.layout;

import android.content.Context;

import theme.AppUtils;

public final class DimensionAttrs {

    /**
     * Math.round of 5.1000000000000005 gives 5, so this constant is always 5.
     */
    public static final int ROUNDED_VALUE = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int spacing;
    public final int margin;
    public final int gutter;
    public final float density;

    /**
     * Reads the attributes and the display density once, so later changes to the context theme are
     * not seen.
     */
    public DimensionAttrs(Context context) {
        boolean attr = AppUtils.getBooleanAttr(context, 2130969029, false);
        int spacing = android.support.v4.media.session.a_2.u(context, 2130969028, 0);
        int margin = android.support.v4.media.session.a_2.u(context, 2130969027, 0);
        int gutter = android.support.v4.media.session.a_2.u(context, 2130968888, 0);
        float density = context.getResources().getDisplayMetrics().density;
        this.enabled = attr;
        this.spacing = spacing;
        this.margin = margin;
        this.gutter = gutter;
        this.density = density;
    }
}
