/*
 * Binds the coupon list layout's two view models to its views. The only view it drives itself is
 * the card mboundView2, shown when the coupon list is empty and nothing is loading; the include in
 * slot 3 receives the MySSViewModel. setVariable stores either view model and sets its dirty bit,
 * and onFieldChange sets the bit for a changed LiveData or for the include. executeBindings takes
 * the bits, re-reads what they cover, applies the result, then flushes the include.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Coupon;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.CouponListViewModel;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

public final class StoreSelectionBannerBinding extends CouponListBinding {

    /**
     * Six slots for mapBindings: the root, a FrameLayout, the card, the include's binding, the
     * recycler view and the empty text.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    public final CardView mboundView2;

    static {
        // The FrameLayout at slot 1 holds the view_store_selection_renewal_banner include, whose
        // binding fills slot 3 and becomes the inherited mySSBinding.
        sIncludes.setIncludes(1, new String[] {
            "view_store_selection_renewal_banner"
        }, new int[] {
            3
        }, new int[] {
            R.layout.view_store_selection_renewal_banner
        });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coupon_recycler_view, 4);
        sViewsWithIds.put(R.id.coupon_empty_text, 5);
    }

    public StoreSelectionBannerBinding(View view)
    {
        this(view, mapBindings(null, view, 6, sIncludes, sViewsWithIds));
    }

    private StoreSelectionBannerBinding(View view, Object aobj[])
    {
        // Slots 4 and 3 become the inherited recyclerView and mySSBinding.
        super(null, view, (RecyclerView)aobj[4], (MySSBinding)aobj[3]);
        // The -1 is replaced by invalidateAll's 32 below.
        mDirtyFlags = -1L;
        TextView textview = (TextView)aobj[5];
        ((CoordinatorLayout)aobj[0]).setTag(null);
        ((FrameLayout)aobj[1]).setTag(null);
        mboundView2 = (CardView)aobj[2];
        mboundView2.setTag(null);
        setContainedBinding(this.mySSBinding);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Bits: 1 coupons LiveData, 2 the include, 4 loading LiveData, 8 mySSViewModel, 16
        // couponListViewModel, 32 invalidateAll. Any other variable id returns false without
        // notifying.
        if (BR.couponListViewModel == variableId) {
            this.couponListViewModel = (CouponListViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 16L;
            }
        } else if (BR.mySSViewModel == variableId) {
            this.mySSViewModel = (MySSViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
        } else {
            return false;
        }
        notifyPropertyChanged(variableId);
        requestRebind();
        return true;
    }

    @Override
    public final void executeBindings()
    {
        long l;
        synchronized (this) {
            l = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        MySSViewModel myssviewmodel = mySSViewModel;
        CouponListViewModel couponlistviewmodel = couponListViewModel;
        // 0x35 combines coupons, loading, couponListViewModel and invalidateAll, which are all the
        // inputs of the banner.
        long couponsDirty = l & 0x35L;
        Boolean noValue = null;
        int bannerVisibility = 0;
        int couponsEmpty;
        if (couponsDirty != 0L) {
            MutableLiveData couponsLive;
            if (couponlistviewmodel != null) {
                couponsLive = couponlistviewmodel.getCoupons();
            } else {
                couponsLive = null;
            }
            updateLiveDataRegistration(0, couponsLive);
            Coupon acoupon[];
            if (couponsLive != null) {
                acoupon = (Coupon[]) couponsLive.getValue();
            } else {
                acoupon = null;
            }
            // A null LiveData, a null array and an empty array all count as no coupons.
            if ((acoupon != null ? acoupon.length : 0) == 0) {
                couponsEmpty = 1;
            } else {
                couponsEmpty = 0;
            }
            if (couponsDirty != 0L) {
                if (couponsEmpty != 0) {
                    l |= 0x80L;
                } else {
                    l |= 0x40L;
                }
            }
        } else {
            couponsEmpty = 0;
        }
        boolean showBanner;
        // Loading is read and observed only when the list is empty. A null loading value unboxes
        // to false, so an empty list with no view model still shows the banner.
        if ((l & 0x80L) != 0L) {
            MutableLiveData loadingLive;
            if (couponlistviewmodel != null) {
                loadingLive = couponlistviewmodel.getLoading();
            } else {
                loadingLive = null;
            }
            updateLiveDataRegistration(2, loadingLive);
            showBanner = !safeUnbox(loadingLive != null ? (Boolean) loadingLive.getValue() : noValue);
        } else {
            showBanner = false;
        }
        // The banner card is shown only when there are no coupons and isLoading is false
        long bannerDirty = l & 0x35L;
        if (bannerDirty != 0L) {
            // Example: an empty array with loading false keeps showBanner true and
            // bannerVisibility at 0. A one-element array forces it to false, and the card goes
            // GONE (8).
            if (couponsEmpty == 0) {
                showBanner = false;
            }
            if (bannerDirty != 0L) {
                l |= showBanner ? 512L : 256L;
            }
            if (!showBanner) {
                bannerVisibility = 8;
            }
        }
        if ((l & 0x35L) != 0L) {
            mboundView2.setVisibility(bannerVisibility);
        }
        // 0x28 is mySSViewModel or invalidateAll, the only cases in which the include gets the
        // view model again.
        if ((l & 0x28L) != 0L) {
            mySSBinding.setViewModel(myssviewmodel);
        }
        // The include is flushed on every pass so its own pending changes apply together with this
        // binding's.
        mySSBinding.executePendingBindings();
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // Pending if this binding's own bits are set or the include still has changes to
            // apply.
            if (mDirtyFlags != 0L)
                return true;
        }
        return mySSBinding.hasPendingBindings();
    }

    @Override
    public final void invalidateAll()
    {
        synchronized (this)
        {
            // 32 is in both 0x35 and 0x28, so the next pass recomputes the banner and re-pushes
            // the view model.
            mDirtyFlags = 32L;
        }
        mySSBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, Object obj, int j)
    {
        // Local id 0 is the coupons LiveData, 1 the include and 2 the loading LiveData, and only
        // fieldId 0 sets a bit. Bit 2 from the include is in neither executeBindings mask, so such
        // a change leads only to the include's flush at the end of the pass.
        boolean changed = false;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    return false;
                }
                LiveData livedata1 = (LiveData) obj;
                if (j == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4L;
                        changed = true;
                    }
                }
                return changed;
            }
            MySSBinding myssbinding = (MySSBinding) obj;
            if (j == 0) {
                synchronized (this) {
                    mDirtyFlags |= 2L;
                    changed = true;
                }
            }
            return changed;
        }
        LiveData livedata = (LiveData) obj;
        if (j == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleowner)
    {
        // The owner is handed to the include so its observers follow the same lifecycle.
        super.setLifecycleOwner(lifecycleowner);
        mySSBinding.setLifecycleOwner(lifecycleowner);
    }
}
