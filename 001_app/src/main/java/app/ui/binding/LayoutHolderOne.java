/*
 * Holds one LinearLayout reference, fixed at construction, for callers to read.
 */
package app.ui.binding;

import android.widget.LinearLayout;

public final class LayoutHolderOne {
    public final LinearLayout layout;

    public LayoutHolderOne(LinearLayout linearLayout) {
        this.layout = linearLayout;
    }
}
