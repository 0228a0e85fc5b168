package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of one notification row (notification_item): the unread marker and the row's three texts. The layout
 * binds no values, so executeBindings only clears the flags.
 */
public final class NotificationItemBinding extends ViewDataBinding {
    public final View markerView;
    public final TextView secondText;
    public final LinearLayout itemLayout;
    public final TextView firstText;
    public final TextView thirdText;
    public long dirtyFlags;

    public NotificationItemBinding(DataBindingComponent component, View view, View markerView, TextView secondText,
            LinearLayout itemLayout, TextView firstText, TextView thirdText) {
        super(component, view, 0);
        this.markerView = markerView;
        this.secondText = secondText;
        this.itemLayout = itemLayout;
        this.firstText = firstText;
        this.thirdText = thirdText;
    }

    public NotificationItemBinding(View view) {
        // No includes and no id table are passed, so all five views are taken by
        // index, 0 to 4.
        this(view, mapBindings(null, view, 5, null, null));
    }

    private NotificationItemBinding(View view, Object[] views) {
        this(null, view, (View) views[1], (TextView) views[3], (LinearLayout) views[0], (TextView) views[2],
                (TextView) views[4]);
        this.dirtyFlags = -1L;
        this.markerView.setTag(null);
        this.secondText.setTag(null);
        this.itemLayout.setTag(null);
        this.firstText.setTag(null);
        this.thirdText.setTag(null);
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
