/*
 * Shows one label for a MySSViewModel: the view model's active-workspace LiveData is observed
 * under local field id 0, and the code of its BestMyss value decides whether the label shows the
 * store name or a fixed prompt string. setViewModel() and onFieldChange() set dirty bits, and
 * executeBindings() copies and clears them under the lock before reading anything, so changes that
 * land mid-pass wait for the next pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.api.model.BestMyss;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

/**
 * Binds the favorite-store label from the view model's activeWorkspace (the chosen store). Dirty
 * bits: 1 means the live data changed, 2 means the view model was replaced, and 4 asks for a full
 * refresh. Mask 7 covers all three.
 */
public final class FavoriteStoreBinding extends MySSBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        // label and ss_name take slots 2 and 3, which the private constructor reads as ImageViews;
        // slots 0 and 1 are the root layout and the TextView handed to the base class.
        sViewsWithIds.put(R.id.label, 2);
        sViewsWithIds.put(R.id.ss_name, 3);
    }

    public FavoriteStoreBinding(DataBindingComponent component, View view, LinearLayout layout, TextView textView) {
        super(component, view, layout, textView);
    }

    public FavoriteStoreBinding(View view) {
        // Four slots cover ids 0 to 3.
        this(view, mapBindings(null, view, 4, null, sViewsWithIds));
    }

    private FavoriteStoreBinding(View view, Object[] views) {
        this(null, view, (LinearLayout) views[0], (TextView) views[1]);
        ImageView endIcon = (ImageView) views[3];
        ImageView startIcon = (ImageView) views[2];
        this.dirtyFlags = -1L;
        this.ssSelectView.setTag(null);
        this.labelView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        // Routing through setViewModel() keeps the bit 2 and notification steps in one place.
        setViewModel((MySSViewModel) variable);
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        MySSViewModel mySSViewModel = this.viewModel;
        boolean isPromptCode = false;
        String labelText = null;
        BestMyss bestMyss;
        if ((dirtyFlags & 7L) != 0L) {
            MutableLiveData ssStatusLive = mySSViewModel != null ? mySSViewModel.getActiveWorkspace() : null;
            // Passing a null LiveData here drops the earlier registration, so a removed view model
            // stops reporting changes.
            updateLiveDataRegistration(0, ssStatusLive);
            bestMyss = ssStatusLive != null ? (BestMyss) ssStatusLive.getValue() : null;
            String code = bestMyss != null ? bestMyss.getCode() : null;
            // Code 700565 shows the prompt to choose a favorite store instead of a store name
            if (code != null) {
                // equals() runs only after the null check, so a missing value or code leaves
                // isPromptCode false.
                isPromptCode = code.equals("700565");
            }
            if ((dirtyFlags & 7L) != 0L) {
                if (isPromptCode) {
                    // Bits 16 and 8 exist only in the local copy; bit 8 is what lets the store
                    // name be read below.
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
        } else {
            bestMyss = null;
        }
        // Example: code "700565" sets bit 16, so storeName stays null and the prompt shows; any
        // other code sets bit 8 and the label gets getName(), or null when there is no BestMyss.
        String storeName = (dirtyFlags & 8L) != 0L && bestMyss != null ? bestMyss.getName() : null;
        if ((dirtyFlags & 7L) != 0L) {
            labelText = isPromptCode ? "\u304a\u6c17\u306b\u5165\u308a\u5e97\u8217\u3092\u9078\u629e" : storeName;
        }
        if ((dirtyFlags & 7L) != 0L) {
            TextViewBindingAdapter.setText(this.labelView, labelText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Only local field id 0 is ever registered, so every other id is ignored.
        if (localFieldId != 0) {
            return false;
        }
        LiveData liveData = (LiveData) object;
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void setViewModel(MySSViewModel mySSViewModel) {
        this.viewModel = mySSViewModel;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(9);
        requestRebind();
    }
}
