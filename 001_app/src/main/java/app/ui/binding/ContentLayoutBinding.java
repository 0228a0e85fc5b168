package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import X.c_2;
import jp.co.lantera.R;

/**
 * Binding with no bound expressions: C() only clears the flags and updates no view.
 */
public final class ContentLayoutBinding extends RootBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.container, 1);
    }

    public ContentLayoutBinding(c_2 component, View view, ConstraintLayout constraintLayout) {
        super(component, view, constraintLayout);
    }

    @Override
    public final void C() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean F() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void H() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.M();
    }

    /**
     * Nothing is observed, so no change ever marks this binding dirty. Only H() sets a flag.
     */
    @Override
    public final boolean K(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
