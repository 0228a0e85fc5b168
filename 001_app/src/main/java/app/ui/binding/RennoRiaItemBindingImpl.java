/*
 * Fills a card from RennoRiaViewModel using five LiveData values: the coupon's name and
 * description, an error flag that shows errorLayout, the ssName entry of the view model's
 * SavedStateHandle, a note, and an enabled flag that shows iconView and makes ssSelectView
 * clickable. Each LiveData is observed in its own slot, 0 to 4, and a change sets dirty bit 1, 2,
 * 4, 8 or 16 in that order. A new view model sets 32 and invalidateAll sets 64. executeBindings
 * rereads, reregisters and writes only the values whose own bit, or bit 32 or 64, is set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.api.model.RennoRia;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.BR;
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel;

public final class RennoRiaItemBindingImpl extends ViewDataBinding {
    public RennoRiaViewModel viewModel;
    public final TextView descriptionView;
    public final TextView noteView;
    public final TextView nameView;
    public final ImageView iconView;
    public final LinearLayout ssSelectView;
    public final TextView ssNameView;
    public long mDirtyFlags;
    public final LinearLayout errorLayout;

    public RennoRiaItemBindingImpl(View view) {
        // With no id map, all eight slots come from binding tags. The 8 sizes the array for slots
        // 0 to 7.
        this(view, mapBindings(null, view, 8, null, null));
    }

    private RennoRiaItemBindingImpl(View view, Object[] objArr) {
        // The 5 reserves one observable slot for each LiveData watched in executeBindings.
        super(null, view, 5);
        this.descriptionView = (TextView) objArr[6];
        this.noteView = (TextView) objArr[7];
        this.nameView = (TextView) objArr[5];
        this.iconView = (ImageView) objArr[3];
        this.ssSelectView = (LinearLayout) objArr[1];
        this.ssNameView = (TextView) objArr[2];
        // invalidateAll below replaces -1 with 64, a bit that every mask in executeBindings
        // includes.
        this.mDirtyFlags = -1;
        this.descriptionView.setTag(null);
        this.noteView.setTag(null);
        this.nameView.setTag(null);
        this.iconView.setTag(null);
        ((CardView) objArr[0]).setTag(null);
        this.errorLayout = (LinearLayout) objArr[4];
        this.errorLayout.setTag(null);
        this.ssSelectView.setTag(null);
        this.ssNameView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void setViewModel(RennoRiaViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x20 is bit 32, which every mask from 0x61 to 0x70 contains, so a new view model
            // refreshes every view.
            this.mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        // Going through setViewModel means both ways of setting the view model mark the same dirty
        // bit.
        setViewModel((RennoRiaViewModel) variable);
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
            this.mDirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the order of the updateLiveDataRegistration calls: 0 coupon, 1 error,
        // 2 ssName, 3 note and 4 enabled. Any other slot returns false.
        if (localFieldId == 0) {
            return onChangeViewModelCouponLive((LiveData) object, fieldId);
        }
        if (localFieldId == 1) {
            return onChangeViewModelErrorLive((LiveData) object, fieldId);
        }
        if (localFieldId == 2) {
            return onChangeViewModelSsNameLive((LiveData) object, fieldId);
        }
        if (localFieldId == 3) {
            return onChangeViewModelNoteLive((LiveData) object, fieldId);
        }
        if (localFieldId != 4) {
            return false;
        }
        return onChangeViewModelEnabledLive((LiveData) object, fieldId);
    }

    /**
     * Each handler below accepts only field id 0 and returns true so the library schedules a
     * rebind. The handlers differ only in the bit they set.
     */
    private boolean onChangeViewModelCouponLive(LiveData liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelErrorLive(LiveData liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeViewModelSsNameLive(LiveData liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeViewModelNoteLive(LiveData liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeViewModelEnabledLive(LiveData liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 0x10;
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
        RennoRiaViewModel viewModel = this.viewModel;
        String description;
        int errorVisibility;
        String note;
        boolean enabled;
        String ssName;
        String name;
        int iconVisibility;
        // 0x7f covers bits 1 through 64, so any pending change enters this block.
        if ((dirtyFlags & 0x7f) != 0) {
            // 0x61 is bits 1, 32 and 64. Example: a coupon change alone gives flags 1, so only
            // this block and the name and description writes run.
            if ((dirtyFlags & 0x61) != 0) {
                MutableLiveData couponLive = viewModel != null ? viewModel.getCouponRepository().getCouponLive() : null;
                updateLiveDataRegistration(0, couponLive);
                // A null view model, LiveData or value leaves both name and description null.
                RennoRia coupon = couponLive != null ? (RennoRia) couponLive.getValue() : null;
                if (coupon != null) {
                    name = coupon.getName();
                    description = coupon.getDescription();
                } else {
                    description = null;
                    name = null;
                }
            } else {
                description = null;
                name = null;
            }
            if ((dirtyFlags & 0x62) != 0) {
                MutableLiveData errorLive = viewModel != null ? viewModel.getErrorLive() : null;
                updateLiveDataRegistration(1, errorLive);
                boolean error = safeUnbox(errorLive != null ? (Boolean) errorLive.getValue() : null);
                if ((dirtyFlags & 0x62) != 0) {
                    // 256 and 128 only record the branch on the local copy and are never stored in
                    // mDirtyFlags.
                    dirtyFlags |= error ? 256 : 128;
                }
                // A null error value unboxes to false, giving GONE (8). True gives VISIBLE (0).
                errorVisibility = error ? 0 : 8;
            } else {
                errorVisibility = 0;
            }
            if ((dirtyFlags & 0x64) != 0) {
                // getLiveData with an initial value returns a LiveData for the ssName key even
                // before anything has been saved under it.
                MutableLiveData ssNameLive = viewModel != null ? viewModel.getSavedStateHandle().getLiveData("ssName", "") : null;
                updateLiveDataRegistration(2, ssNameLive);
                ssName = ssNameLive != null ? (String) ssNameLive.getValue() : null;
            } else {
                ssName = null;
            }
            if ((dirtyFlags & 0x68) != 0) {
                MutableLiveData noteLive = viewModel != null ? viewModel.getNoteLive() : null;
                updateLiveDataRegistration(3, noteLive);
                note = noteLive != null ? (String) noteLive.getValue() : null;
            } else {
                note = null;
            }
            if ((dirtyFlags & 0x70) != 0) {
                LiveData enabledLive = viewModel != null ? viewModel.getEnabledLive() : null;
                updateLiveDataRegistration(4, enabledLive);
                // A null enabled value becomes false, which hides iconView and makes ssSelectView
                // not clickable.
                enabled = safeUnbox(enabledLive != null ? (Boolean) enabledLive.getValue() : null);
                if ((dirtyFlags & 0x70) != 0) {
                    dirtyFlags |= enabled ? 1024 : 512;
                }
                iconVisibility = enabled ? 0 : 8;
            } else {
                enabled = false;
                iconVisibility = 0;
            }
        } else {
            // These defaults never reach a view, because each write below tests the same mask that
            // would have filled its value, and all masks are zero here.
            enabled = false;
            description = null;
            iconVisibility = 0;
            errorVisibility = 0;
            name = null;
            note = null;
            ssName = null;
        }
        if ((dirtyFlags & 0x61) != 0) {
            TextViewBindingAdapter.setText(this.descriptionView, description);
            TextViewBindingAdapter.setText(this.nameView, name);
        }
        if ((dirtyFlags & 0x68) != 0) {
            TextViewBindingAdapter.setText(this.noteView, note);
        }
        // iconView visibility and ssSelectView clickability both follow the enabled flag, so they
        // are written under the same mask.
        if ((dirtyFlags & 0x70) != 0) {
            this.iconView.setVisibility(iconVisibility);
            this.ssSelectView.setClickable(enabled);
        }
        if ((dirtyFlags & 0x62) != 0) {
            this.errorLayout.setVisibility(errorVisibility);
        }
        if ((dirtyFlags & 0x64) != 0) {
            TextViewBindingAdapter.setText(this.ssNameView, ssName);
        }
    }
}
