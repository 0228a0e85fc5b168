/*
 * Keeps a single LinearLayout, set once in the constructor, as a public field.
 */
package app.ui.binding;

import android.widget.LinearLayout;

public final class LayoutHolderTwo {
    public final LinearLayout layout;

    public LayoutHolderTwo(LinearLayout linearLayout) {
        this.layout = linearLayout;
    }
}
