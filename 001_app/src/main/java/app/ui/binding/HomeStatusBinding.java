package app.ui.binding;

import android.view.View;

import androidx.cardview.widget.CardView;

import jp.co.lantera.BR;
import jp.co.lantera.ui.viewmodel.HomeViewModel;

/**
 * Binding of the home screen's notification card (view_home_notification_card), which fragment_home includes
 * (HomeBinding3). The card is the layout's root; no view of it is bound to the view model.
 */
public final class HomeStatusBinding extends HomeCardBinding {
    public long dirtyFlags;

    public HomeStatusBinding(View view) {
        super(null, view, (CardView) view);
        this.dirtyFlags = -1L;
        this.cardView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (HomeViewModel) variable;
        return true;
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
