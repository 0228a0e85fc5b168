package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import jp.co.lantera.BR;
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel;

/**
 * Binding of the fuel coupon's credit-card item (item_fuel_coupon_sspay_credit), one of the payment items that
 * RennoRiaBinding includes, shows by payment type and hands its view model. No view of the card is
 * bound to it.
 */
public final class RennoRiaSspayCreditBinding extends ViewDataBinding {
    public RennoRiaViewModel viewModel;
    public long mDirtyFlags;

    public RennoRiaSspayCreditBinding(View view) {
        super(null, view, 0);
        this.mDirtyFlags = -1L;
        view.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void setViewModel(RennoRiaViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        setViewModel((RennoRiaViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}
