package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapters.BindingAdapters;
import androidx.lifecycle.E_2;
import androidx.lifecycle.H_2;
import databinding.DataBindingBase;
import databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.MainViewModel;

public final class MainBindingImpl extends MainBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(2131362397, 3);
        sViewsWithIds.put(2131362389, 4);
        sViewsWithIds.put(2131361938, 5);
        sViewsWithIds.put(2131362634, 6);
    }

    public MainBindingImpl(DataBindingComponent component, View view, LinearLayout linearLayout, TextView textView) {
        super(component, view, linearLayout, textView);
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
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        if (localFieldId == 0) {
            return onChangeViewModelErrorLive((E_2) object, fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        return onChangeViewModelNotificationRepositoryUnreadCountLive((E_2) object, fieldId);
    }

    private boolean onChangeViewModelErrorLive(E_2 liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelNotificationRepositoryUnreadCountLive(E_2 liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MainViewModel viewModel = this.viewModel;
        int visibility = 0;
        String unreadCount = null;
        if ((dirtyFlags & 15) != 0) {
            if ((dirtyFlags & 13) != 0) {
                H_2 errorLive = viewModel != null ? viewModel.errorLive : null;
                updateLiveDataRegistration(0, errorLive);
                boolean error = DataBindingBase.safeUnbox(errorLive != null ? (Boolean) errorLive.d() : null);
                if ((dirtyFlags & 13) != 0) {
                    dirtyFlags |= error ? 32 : 16;
                }
                if (!error) {
                    visibility = 8;
                }
            }
            if ((dirtyFlags & 14) != 0) {
                H_2 unreadCountLive = viewModel != null ? viewModel.notificationRepository.unreadCountLive : null;
                updateLiveDataRegistration(1, unreadCountLive);
                Integer count = unreadCountLive != null ? (Integer) unreadCountLive.d() : null;
                if (count != null) {
                    unreadCount = count.toString();
                }
            }
        }
        if ((dirtyFlags & 13) != 0) {
            this.firstLayout.setVisibility(visibility);
        }
        if ((dirtyFlags & 14) != 0) {
            BindingAdapters.setText(this.labelView, unreadCount);
        }
    }
}
