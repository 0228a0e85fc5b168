/*
 * Drives two views of the main screen from MainViewModel. firstLayout is shown only while
 * getNotificationNotYetLive holds true, and labelView shows the unread count from the notification
 * repository's getUnreadCountLive as text. The two LiveData objects are observed in slots 0 and 1;
 * a change sets bit 1 or bit 2, a new view model sets bit 4 and invalidateAll sets bit 8.
 * executeBindings takes and clears the flags, rereads and reregisters only the LiveData whose
 * masks match, and writes only the affected view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.MainViewModel;

public final class MainBindingImpl extends MainBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        // These ids map to slots 3 to 6. Slots 0 to 2 (the root, firstLayout and labelView) come
        // from binding tags.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.include_toolbar, 3);
        sViewsWithIds.put(R.id.nav_host_fragment, 4);
        sViewsWithIds.put(R.id.bottom_navigation, 5);
        sViewsWithIds.put(R.id.main_image, 6);
    }

    public MainBindingImpl(DataBindingComponent component, View view, LinearLayout linearLayout, TextView textView) {
        super(component, view, linearLayout, textView);
    }

    public MainBindingImpl(View view) {
        // Indices 0 to 6 of the returned array are read below, matching the 7
        // passed in. If that count changes, every index read here must stay in
        // range.
        this(view, mapBindings(null, view, 7, null, sViewsWithIds));
    }

    private MainBindingImpl(View view, Object[] views) {
        this(null, view, (LinearLayout) views[1], (TextView) views[2]);
        // views with ids that are not kept as fields
        BottomNavigationView navigationView = (BottomNavigationView) views[5];
        FragmentContainerView fragmentContainer = (FragmentContainerView) views[4];
        Object toolbarView = views[3];
        // The toolbar include may be absent, in which case nothing is bound for
        // it.
        if (toolbarView != null) {
            IncludeToolbarBinding.bind((View) toolbarView);
        }
        ImageView iconView = (ImageView) views[6];
        // -1L has all 64 bits set (0xFFFFFFFFFFFFFFFF). Every case that builds a
        // binding here starts dirtyFlags at this value.
        this.mDirtyFlags = -1L;
        ((ConstraintLayout) views[0]).setTag(null);
        this.firstLayout.setTag(null);
        this.labelView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (MainViewModel) variable;
        synchronized (this) {
            // Bit 4 is in both masks 13 and 14, so a new view model refreshes both views.
            this.mDirtyFlags |= 4;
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
            // Bit 8 is also in both masks, so the first pass after construction sets both views.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls in executeBindings: 0 for the
        // notification flag and 1 for the unread count.
        if (localFieldId == 0) {
            return onChangeViewModelErrorLive((LiveData) object, fieldId);
        }
        if (localFieldId != 1) {
            return false;
        }
        return onChangeViewModelNotificationRepositoryUnreadCountLive((LiveData) object, fieldId);
    }

    private boolean onChangeViewModelErrorLive(LiveData liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelNotificationRepositoryUnreadCountLive(LiveData liveData, int fieldId) {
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
                // Mask 13 is bits 1, 4 and 8: a flag change, a new view model or a full
                // invalidate.
                MutableLiveData errorLive = viewModel != null ? viewModel.getNotificationNotYetLive() : null;
                updateLiveDataRegistration(0, errorLive);
                // safeUnbox turns a null value, or a missing LiveData, into false, which leaves
                // visibility at GONE (8).
                boolean error = safeUnbox(errorLive != null ? (Boolean) errorLive.getValue() : null);
                if ((dirtyFlags & 13) != 0) {
                    // 32 and 16 only record the branch taken on the local copy and are never
                    // stored back into mDirtyFlags.
                    dirtyFlags |= error ? 32 : 16;
                }
                if (!error) {
                    visibility = 8;
                }
            }
            // Mask 14 is bits 2, 4 and 8, so a change to the notification flag alone skips this
            // block.
            if ((dirtyFlags & 14) != 0) {
                MutableLiveData unreadCountLive = viewModel != null ? viewModel.getNotificationRepository().getUnreadCountLive() : null;
                updateLiveDataRegistration(1, unreadCountLive);
                // Example: a value of 3 becomes the text 3, and a null value leaves unreadCount
                // null.
                Integer count = unreadCountLive != null ? (Integer) unreadCountLive.getValue() : null;
                if (count != null) {
                    unreadCount = count.toString();
                }
            }
        }
        // Writing only under the matching mask keeps an unread-count change from resetting
        // firstLayout to the default visibility 0.
        if ((dirtyFlags & 13) != 0) {
            this.firstLayout.setVisibility(visibility);
        }
        if ((dirtyFlags & 14) != 0) {
            TextViewBindingAdapter.setText(this.labelView, unreadCount);
        }
    }
}
