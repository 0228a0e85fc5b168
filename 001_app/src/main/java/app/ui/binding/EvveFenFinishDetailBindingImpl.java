/*
 * Shows the value of EvveFenFinishViewModel's getButtonLabelData LiveData in one title view, and
 * keeps the sign-up and open-main layouts in the base binding. Bit 1 marks a LiveData change
 * reported through onFieldChange for slot 0, bit 2 a new view model from setVariable, and bit 4
 * invalidateAll. Any of these bits makes executeBindings reregister the LiveData and rewrite the
 * title.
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

public final class EvveFenFinishDetailBindingImpl extends EvveFenFinishBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    public final TextView titleView;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // These ids map to slots 2 to 5. Slots 0 and 1 are filled from binding tags.
        sparseIntArray.put(R.id.finish_label, 2);
        sViewsWithIds.put(R.id.result_header, 3);
        sViewsWithIds.put(R.id.sign_up_button, 4);
        sViewsWithIds.put(R.id.open_main_button, 5);
    }

    public EvveFenFinishDetailBindingImpl(View view) {
        this(view, mapBindings(null, view, 6, null, sViewsWithIds));
    }

    private EvveFenFinishDetailBindingImpl(View view, Object[] objArr) {
        // Slot 5 (open_main_button) and slot 4 (sign_up_button) go to the base in that order,
        // matching its openMainButton and then signUpButton parameters.
        super(null, view, (LinearLayout) objArr[5], (LinearLayout) objArr[4]);
        // views with ids that are not kept as fields
        TextView labelView = (TextView) objArr[2];
        TextView headerView = (TextView) objArr[3];
        // invalidateAll below replaces -1 with 4, so the first pass rebinds through the invalidate
        // bit.
        this.mDirtyFlags = -1;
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
            // Bit 2 is within mask 7, so a new view model rereads and reregisters the title
            // LiveData.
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
        // Only slot 0 is ever registered, so other slots return false and trigger no rebind.
        return localFieldId == 0 && onChangeViewModelTitleLive((LiveData) object, fieldId);
    }

    private boolean onChangeViewModelTitleLive(LiveData liveData, int fieldId) {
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
            LiveData titleLive = viewModel != null ? viewModel.getButtonLabelData() : null;
            // A null view model passes null here. That drops any earlier observer, so a replaced
            // view model's LiveData stops driving this view.
            updateLiveDataRegistration(0, titleLive);
            if (titleLive != null) {
                // If the LiveData holds no value yet, title stays null and is passed to setText as
                // is.
                title = (String) titleLive.getValue();
            }
        }
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
