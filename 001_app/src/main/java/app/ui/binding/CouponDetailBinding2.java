/*
 * Fills a coupon-use dialog from a CouponUseViewModel: its repository's cached-shops and
 * sorted-list LiveData and its coupon supply the barcode label, the store name, the coupon name
 * and detail, and a visibility. Each source owns a dirty bit (1 cached shops, 2 sorted list, 4 new
 * view model, 8 full refresh), so masks 13, 14 and 12 choose which outputs are recomputed.
 * setVariable() and onFieldChange() set those bits, and executeBindings() copies and clears them
 * under the lock and then reads the view model once. Bits 16 to 128 are only ever set on that
 * local copy.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import app.api.model.BestMyss;
import app.api.model.Coupon;
import app.api.model.Id;
import androidx.databinding.adapters.TextViewBindingAdapter;
import jp.co.lantera.ui.viewmodel.CouponUseViewModel;

public final class CouponDetailBinding2 extends CouponUseBaseBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;
    public final TextView textTitle;
    public final TextView textSubtitle;
    public final TextView textDetail;
    public final TextView textBarcode;

    static {
        // These views take slots 6 to 11 of the 12-slot array; slots 0 to 5 are the root, the four
        // text views and the icon read in the private constructor.
        sViewsWithIds.put(R.id.coupon_layout, 6);
        sViewsWithIds.put(R.id.coupon_header_text, 7);
        sViewsWithIds.put(R.id.coupon_date_layout, 8);
        sViewsWithIds.put(R.id.coupon_date_icon, 9);
        sViewsWithIds.put(R.id.coupon_date_text, 10);
        sViewsWithIds.put(R.id.close_button, 11);
    }

    public CouponDetailBinding2(View view) {
        this(view, mapBindings(null, view, 12, null, sViewsWithIds));
    }

    /**
     * bindings needs at least 12 entries. Slots 8, 4, 6 and 11 go to the base class, 0 is the root,
     * and 1, 2, 3 and 5 are the text views.
     */
    private CouponDetailBinding2(View view, Object[] bindings) {
        super((DataBindingComponent) null, view, (LinearLayout) bindings[8], (ImageView) bindings[4], (LinearLayout) bindings[6], (Button) bindings[11]);
        // Starting at -1 marks everything dirty until invalidateAll() at the end replaces it with 8, after all
        // fields are assigned.
        this.dirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag((Object) null);
        this.textTitle = (TextView) bindings[1];
        this.textTitle.setTag((Object) null);
        this.textSubtitle = (TextView) bindings[2];
        this.textSubtitle.setTag((Object) null);
        this.textDetail = (TextView) bindings[3];
        this.textDetail.setTag((Object) null);
        this.textBarcode = (TextView) bindings[5];
        this.textBarcode.setTag((Object) null);
        this.icon.setTag((Object) null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        // A null view model is accepted; executeBindings() then binds null texts and type 0.
        this.viewModel = (CouponUseViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings() {
        // These defaults reach the views whenever a source is null: null text, and type 0, which
        // hides the barcode and icon.
        boolean shouldShow = false;
        long dirtyFlags;
        String textBarcodeLabel = null;
        String textSsName = null;
        String textTitle = null;
        String textDetail = null;
        int type = 0;
        int visibility = 0;

        synchronized (this) {
            // Copying and then zeroing under the lock keeps bits set by another thread during this
            // pass for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        CouponUseViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 15L) != 0L) {
            if ((dirtyFlags & 13L) != 0L) {
                MutableLiveData barcodeLiveData = viewModel != null ? viewModel.getApiAccessRepository().getCachedShops() : null;
                // Registering under local id 0 ties this LiveData to case 0 of onFieldChange();
                // passing null drops any earlier registration.
                updateLiveDataRegistration(0, barcodeLiveData);
                Id id = barcodeLiveData != null ? (Id) barcodeLiveData.getValue() : null;
                textBarcodeLabel = "\u30d3\u30fc\u30af\u30ebID\uff1a" + (id != null ? id.getB_cleID() : null);
            }

            if ((dirtyFlags & 14L) != 0L) {
                MutableLiveData bestLiveData = viewModel != null ? viewModel.getApiAccessRepository().getSortedList() : null;
                // Local id 1 pairs with case 1 of onFieldChange().
                updateLiveDataRegistration(1, bestLiveData);
                BestMyss bestMyss = bestLiveData != null ? (BestMyss) bestLiveData.getValue() : null;
                if (bestMyss != null) {
                    textSsName = bestMyss.getName();
                }
            }

            if ((dirtyFlags & 12L) != 0L) {
                Coupon coupon = viewModel != null ? viewModel.getCoupon() : null;
                if (coupon != null) {
                    textTitle = coupon.getName();
                    textDetail = coupon.getShortDescription();
                    type = coupon.getType();
                }
                // Type 2 sets local bit 128 and any other type sets bit 64; only bit 64 lets the
                // type 4 check below count.
                shouldShow = type == 2;
                if ((dirtyFlags & 12L) != 0L) {
                    if (shouldShow) {
                        dirtyFlags |= 128L;
                    } else {
                        dirtyFlags |= 64L;
                    }
                }
            }
        }

        // The ID text and icon are visible only for coupon types 2 and 4
        boolean showIcon = (dirtyFlags & 64L) != 0L && type == 4;
        if ((dirtyFlags & 12L) != 0L) {
            if (shouldShow) {
                showIcon = true;
            }
            if ((dirtyFlags & 12L) != 0L) {
                if (showIcon) {
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 16L;
                }
            }
            // 0 and 8 are View.VISIBLE and View.GONE. Example: type 4 gives shouldShow false, bit
            // 64, showIcon true and visibility 0; type 3 ends with visibility 8.
            visibility = showIcon ? 0 : 8;
        }

        if ((dirtyFlags & 14L) != 0L) {
            // The view named textTitle receives the store name, while textSubtitle below receives
            // the coupon name.
            TextViewBindingAdapter.setText(this.textTitle, textSsName);
        }

        if ((dirtyFlags & 12L) != 0L) {
            TextViewBindingAdapter.setText(this.textSubtitle, textTitle);
            TextViewBindingAdapter.setText(this.textDetail, textDetail);
            // The barcode text and the icon always share one visibility value.
            this.textBarcode.setVisibility(visibility);
            this.icon.setVisibility(visibility);
        }

        if ((dirtyFlags & 13L) != 0L) {
            // The label is rewritten whenever mask 13 matches, even while the view is hidden.
            TextViewBindingAdapter.setText(this.textBarcode, textBarcodeLabel);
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
            // 8 is part of every mask in executeBindings(), so a full refresh recomputes every
            // view.
            this.dirtyFlags = 8L;
        }

        requestRebind();
    }

    /**
     * Local field ids 0 and 1 match the ids passed to updateLiveDataRegistration for barcodeLive and bestLive. They map to
     * dirty bits 1 and 2, so keep them in step.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        switch (localFieldId) {
            case 0: {
                LiveData liveData = (LiveData) object;
                // Only fieldId 0 marks the binding dirty; any other fieldId, like any other
                // localFieldId, returns false.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                        changed = true;
                    }
                }
                break;
            }
            case 1: {
                LiveData liveData = (LiveData) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        changed = true;
                    }
                }
                break;
            }
        }

        return changed;
    }
}
