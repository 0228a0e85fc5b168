package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the home screen's payment card (view_cosmo_payment_renewal), which fragment_home includes
 * (HomeBinding3). The layout binds no values, so executeBindings only clears the flags.
 */
public final class ViewCosmoPaymentRenewalBinding extends ViewDataBinding {
    public long dirtyFlags;

    public ViewCosmoPaymentRenewalBinding(View view) {
        super(null, view, 0);
        this.dirtyFlags = -1L;
        view.setTag(null);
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
