package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the "all read" header row of a notification list (notification_read_status). Its variables are
 * isStoreSelected and isAllTab (set by AllReadViewHolder): the row offers "all read" on the all tab, and on a
 * store tab once a store is chosen.
 */
public final class NotificationHeaderBinding extends ViewDataBinding {
    public final TextView secondText;
    public final ImageView iconView;
    public final TextView firstText;
    // the row itself, which the holder makes clickable
    public final LinearLayout allReadView;
    public boolean isStoreSelected;
    public boolean isAllTab;
    public long dirtyFlags;

    public NotificationHeaderBinding(DataBindingComponent component, View view, TextView secondText, ImageView iconView,
            TextView firstText) {
        super(component, view, 0);
        this.secondText = secondText;
        this.iconView = iconView;
        this.firstText = firstText;
        this.allReadView = (LinearLayout) view;
    }

    public NotificationHeaderBinding(View view) {
        this(view, mapBindings(null, view, 4, null, null));
    }

    private NotificationHeaderBinding(View view, Object[] views) {
        this(null, view, (TextView) views[3], (ImageView) views[1], (TextView) views[2]);
        this.dirtyFlags = -1L;
        this.secondText.setTag(null);
        ((LinearLayout) views[0]).setTag(null);
        this.iconView.setTag(null);
        this.firstText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void setIsStoreSelected(boolean isStoreSelected) {
        this.isStoreSelected = isStoreSelected;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        requestRebind();
    }

    public void setIsAllTab(boolean isAllTab) {
        this.isAllTab = isAllTab;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        requestRebind();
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
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        this.allReadView.setVisibility(isAllTab || isStoreSelected ? View.VISIBLE : View.GONE);
    }
}
