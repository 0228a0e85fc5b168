/*
 * Binds EvveFenFinishViewModel to a title and a subtitle. The subtitle comes from getButtonText,
 * and the title from the LiveData returned by getButtonLabelData, which is observed in slot 0. Bit
 * 1 marks a change of that LiveData, bit 2 a new view model and bit 4 invalidateAll.
 * executeBindings reads the flags, reregisters the LiveData and sets only the texts whose bits are
 * set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel;

public final class EvveFenFinishBindingImpl extends BaseEvveFenBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    public final TextView titleView;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // Only finish_button, slot 3, is found by id. Slots 0 to 2 are filled by mapBindings from
        // binding tags.
        sparseIntArray.put(R.id.finish_button, 3);
    }

    public EvveFenFinishBindingImpl(View view) {
        this(view, mapBindings(null, view, 4, null, sViewsWithIds));
    }

    private EvveFenFinishBindingImpl(View view, Object[] objArr) {
        super(null, view, (LinearLayout) objArr[3], (TextView) objArr[2]);
        this.mDirtyFlags = -1;
        this.subtitleView.setTag(null);
        ((LinearLayout) objArr[0]).setTag(null);
        TextView textView = (TextView) objArr[1];
        this.titleView = textView;
        textView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (EvveFenFinishViewModel) variable;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
        return true;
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
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, so a change reported for any other slot is ignored
        // and returns false.
        return localFieldId == 0 && onChangeViewModelTitleLive((LiveData) object, fieldId);
    }

    private boolean onChangeViewModelTitleLive(LiveData liveData, int fieldId) {
        // Only field id 0 counts. Returning true makes the library schedule a rebind.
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
        String subtitle = null;
        if ((dirtyFlags & 7) != 0) {
            // The subtitle is read only for a new view model or a full invalidate (mask 6),
            // because a LiveData change (bit 1) cannot alter it.
            if ((dirtyFlags & 6) != 0 && viewModel != null) {
                subtitle = viewModel.getButtonText();
            }
            LiveData titleLive = viewModel != null ? viewModel.getButtonLabelData() : null;
            // Registering on every pass moves the observer to the current view model's LiveData. A
            // null view model or LiveData drops the observer.
            updateLiveDataRegistration(0, titleLive);
            if (titleLive != null) {
                title = (String) titleLive.getValue();
            }
        }
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        // Example: a title change sets only bit 1. Since 1 & 6 is 0, the subtitle is skipped,
        // while 1 & 7 updates the title.
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
