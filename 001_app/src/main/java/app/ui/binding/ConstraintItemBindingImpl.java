/*
 * Binds the item layout to its four view fields and has no variables. The one-argument constructor
 * collects the views through mapBindings, and the private constructor casts them into the base
 * fields. Every rebind only clears the single dirty bit.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import jp.co.lantera.R;

public final class ConstraintItemBindingImpl extends ConstraintItemBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is not listed
     * here and is read below as a LinearLayout.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.underline_left, 1);
        sViewsWithIds.put(R.id.tab_text_layout, 2);
        sViewsWithIds.put(R.id.underline_right, 3);
        sViewsWithIds.put(R.id.tab_text, 4);
    }

    public ConstraintItemBindingImpl(DataBindingComponent component, View view, TextView textView, ConstraintLayout constraintLayout, View dividerView, View itemView) {
        super(component, view, textView, constraintLayout, dividerView, itemView);
    }

    public ConstraintItemBindingImpl(View view) {
        // The 5 sizes the array for slots 0 to 4, the highest being tab_text at 4.
        this(view, mapBindings(null, view, 5, null, sViewsWithIds));
    }

    private ConstraintItemBindingImpl(View view, Object[] views) {
        // Slot order differs from parameter order: underline_left (slot 1) becomes dividerView,
        // and underline_right (slot 3) becomes item.
        this(null, view, (TextView) views[4], (ConstraintLayout) views[2], (View) views[1], (View) views[3]);
        // invalidateAll below replaces -1 with 1. hasPendingBindings then reports true until the
        // first executeBindings clears it.
        this.mDirtyFlags = -1L;
        ((LinearLayout) views[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
