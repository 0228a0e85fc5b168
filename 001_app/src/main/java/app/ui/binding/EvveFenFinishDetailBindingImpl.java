package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapters.BindingAdapters;
import androidx.lifecycle.E_2;
import androidx.lifecycle.H_2;
import databinding.DataBindingBase;
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel;

public final class EvveFenFinishDetailBindingImpl extends EvveFenFinishBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    public final TextView titleView;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(2131362226, 2);
        sViewsWithIds.put(2131362564, 3);
        sViewsWithIds.put(2131362619, 4);
        sViewsWithIds.put(2131362429, 5);
    }

    public EvveFenFinishDetailBindingImpl(View view) {
        this(view, DataBindingBase.mapBindings(view, 6, null, sViewsWithIds));
    }

    private EvveFenFinishDetailBindingImpl(View view, Object[] objArr) {
        super(null, view, (LinearLayout) objArr[5], (LinearLayout) objArr[4]);
        // views with ids that are not kept as fields
        TextView labelView = (TextView) objArr[2];
        TextView headerView = (TextView) objArr[3];
        this.mDirtyFlags = -1;
        ((LinearLayout) objArr[0]).setTag(null);
        TextView textView = (TextView) objArr[1];
        this.titleView = textView;
        textView.setTag(null);
        setRootTag(view);
        invalidateAll();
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
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return localFieldId == 0 && onChangeViewModelTitleLive((E_2) object, fieldId);
    }

    private boolean onChangeViewModelTitleLive(E_2 liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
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
        EvveFenFinishViewModel viewModel = this.viewModel;
        String title = null;
        if ((dirtyFlags & 7) != 0) {
            H_2 titleLive = viewModel != null ? viewModel.titleLive : null;
            updateLiveDataRegistration(0, titleLive);
            if (titleLive != null) {
                title = (String) titleLive.d();
            }
        }
        if ((dirtyFlags & 7) != 0) {
            BindingAdapters.setText(this.titleView, title);
        }
    }
}
