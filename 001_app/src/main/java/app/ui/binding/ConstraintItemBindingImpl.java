package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import databinding.DataBindingComponent;

public final class ConstraintItemBindingImpl extends ConstraintItemBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(2131362732, 1);
        sViewsWithIds.put(2131362682, 2);
        sViewsWithIds.put(2131362749, 3);
        sViewsWithIds.put(2131362681, 4);
    }

    public ConstraintItemBindingImpl(DataBindingComponent component, View view, TextView textView, ConstraintLayout constraintLayout, View dividerView, View itemView) {
        super(component, view, textView, constraintLayout, dividerView, itemView);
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
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
