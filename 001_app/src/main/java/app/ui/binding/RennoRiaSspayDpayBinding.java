package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.R;

/**
 * Binding of the fuel coupon's d-payment item (item_fuel_coupon_sspay_dpay), one of the payment items that
 * RennoRiaBinding includes and shows by payment type. Its text is fixed: nothing is bound.
 */
public final class RennoRiaSspayDpayBinding extends ViewDataBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.sspay_label, 1);
    }

    public RennoRiaSspayDpayBinding(DataBindingComponent component, View view, int localFieldCount) {
        super(component, view, localFieldCount);
    }

    public RennoRiaSspayDpayBinding(View view) {
        this(view, mapBindings(null, view, 2, null, sViewsWithIds));
    }

    private RennoRiaSspayDpayBinding(View view, Object[] views) {
        this(null, view, 0);
        TextView textView = (TextView) views[1];
        this.dirtyFlags = -1L;
        ((CardView) views[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}
