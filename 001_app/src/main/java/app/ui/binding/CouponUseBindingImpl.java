/*
 * Fills the coupon dialog from CouponUseViewModel.getCoupon(). The name, short description and
 * code go into text views, and the sale label and value are shown only for sale coupons.
 * setVariable stores the view model and sets dirty bit 1, and invalidateAll sets bit 2.
 * executeBindings clears the flags, recomputes every text and visibility whenever either bit is
 * set, and writes them to the views. Bits above 2 are set only on a local copy, to record which
 * branch a value took.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.api.model.Coupon;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.CouponUseViewModel;

public final class CouponUseBindingImpl extends CouponUseBinding {
    /**
     * Ids 7 to 13 are found by id. Slots 0 to 6 are not listed here and are filled by mapBindings
     * from the layout's binding tags.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    public final TextView nameView;
    public final TextView descriptionView;
    public final TextView codeLabelView;
    public final TextView codeView;
    public final TextView saleLabelView;
    public final TextView saleView;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.coupon_detail_layout, 7);
        sViewsWithIds.put(R.id.coupon_header_text, 8);
        sViewsWithIds.put(R.id.coupon_date_layout, 9);
        sViewsWithIds.put(R.id.coupon_date_icon, 10);
        sViewsWithIds.put(R.id.coupon_date_text, 11);
        sViewsWithIds.put(R.id.completed_button, 12);
        sViewsWithIds.put(R.id.close_button, 13);
    }

    public CouponUseBindingImpl(View view) {
        // The 14 sizes the array for slots 0 to 13, the highest being close_button.
        this(view, mapBindings(null, view, 14, null, sViewsWithIds));
    }

    private CouponUseBindingImpl(View view, Object[] objArr) {
        super(null, view, (LinearLayout) objArr[9], (LinearLayout) objArr[7], (Button) objArr[12], (Button) objArr[13]);
        // views with ids that are not kept as fields
        ImageView dateIconView = (ImageView) objArr[10];
        TextView dateTextView = (TextView) objArr[11];
        TextView headerView = (TextView) objArr[8];
        this.mDirtyFlags = -1;
        ((LinearLayout) objArr[0]).setTag(null);
        TextView textView = (TextView) objArr[1];
        this.nameView = textView;
        textView.setTag(null);
        TextView textView2 = (TextView) objArr[2];
        this.descriptionView = textView2;
        textView2.setTag(null);
        TextView textView3 = (TextView) objArr[3];
        this.codeLabelView = textView3;
        textView3.setTag(null);
        TextView textView4 = (TextView) objArr[4];
        this.codeView = textView4;
        textView4.setTag(null);
        TextView textView5 = (TextView) objArr[5];
        this.saleLabelView = textView5;
        textView5.setTag(null);
        TextView textView6 = (TextView) objArr[6];
        this.saleView = textView6;
        textView6.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (CouponUseViewModel) variable;
        // Bit 1 marks a new view model and falls inside mask 3, which executeBindings tests.
        synchronized (this) {
            this.mDirtyFlags |= 1;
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
            // Bit 2 alone still passes the mask 3 test, so a full invalidate rebinds every view
            // just as a new view model does.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing the flags under the lock means a change arriving during binding
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CouponUseViewModel viewModel = this.viewModel;
        String name = null;
        int codeVisibility = 0;
        String description;
        String couponCode;
        int type;
        boolean isSale;
        int saleVisibility;
        String saleText;
        if ((dirtyFlags & 3) != 0) {
            Coupon coupon = viewModel != null ? viewModel.getCoupon() : null;
            Integer saleValue = null;
            String saleOption;
            if (coupon != null) {
                name = coupon.getName();
                saleOption = coupon.getSaleoption();
                description = coupon.getShortDescription();
                couponCode = coupon.getCouponCode();
                saleValue = coupon.getSalevalue();
                type = coupon.getType();
            } else {
                name = null;
                saleOption = null;
                description = null;
                couponCode = null;
                type = 0;
            }
            saleText = saleValue + saleOption;
            // Type 2 marks a sale coupon. isSale selects VISIBLE (0) or GONE (8) for the sale
            // label and value.
            isSale = type == 2;
            if ((dirtyFlags & 3) != 0) {
                // 160 sets bits 32 and 128 for a sale coupon, and 80 sets bits 16 and 64
                // otherwise. Bit 16 is what lets the type 4 check below pass.
                dirtyFlags |= isSale ? 160 : 80;
            }
            saleVisibility = isSale ? 0 : 8;
        } else {
            saleText = null;
            description = null;
            couponCode = null;
            type = 0;
            saleVisibility = 0;
            isSale = false;
        }
        // the code is shown for sale coupons and for coupons of type 4
        boolean showCode = (dirtyFlags & 16) != 0 && type == 4;
        // Example: type 4 is not a sale, so bit 16 is set and showCode is true. Type 2 sets
        // isSale, which forces showCode to true. Type 1 leaves showCode false, giving GONE (8).
        if ((dirtyFlags & 3) != 0) {
            if (isSale) {
                showCode = true;
            }
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= showCode ? 8 : 4;
            }
            codeVisibility = showCode ? 0 : 8;
        }
        // Views are written only when bit 1 or bit 2 was set, so a pass without either leaves them
        // untouched.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.nameView, name);
            TextViewBindingAdapter.setText(this.descriptionView, description);
            this.codeLabelView.setVisibility(codeVisibility);
            TextViewBindingAdapter.setText(this.codeView, couponCode);
            this.codeView.setVisibility(codeVisibility);
            this.saleLabelView.setVisibility(saleVisibility);
            TextViewBindingAdapter.setText(this.saleView, saleText);
            this.saleView.setVisibility(saleVisibility);
        }
    }
}
