/*
 * Declares the abstract data-binding base for the coupon list layout. It holds the list view, the
 * included binding and two view-model slots, and leaves setVariable and all rebinding to a
 * concrete subclass such as StoreSelectionBannerBinding. Callers get an instance from inflate and
 * then pass view models in through the setters.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.CouponListViewModel;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

public abstract class CouponListBinding extends ViewDataBinding {

    public static final int DEFAULT_ID;

    /**
     * Filled in by the subclass's setVariable, which setVm and setMySS call, so it reads null
     * until one of them has run.
     */
    public CouponListViewModel couponListViewModel;

    public MySSViewModel mySSViewModel;

    public final RecyclerView recyclerView;

    public final MySSBinding mySSBinding;

    static {
        DEFAULT_ID = 0;
    }

    public CouponListBinding(DataBindingComponent bindingComponent, View root, RecyclerView recyclerView, MySSBinding mySSBinding) {
        // The 3 reserves local observable slots 0 to 2, which are the ids
        // StoreSelectionBannerBinding's onFieldChange handles.
        super(bindingComponent, root, 3);
        this.recyclerView = recyclerView;
        this.mySSBinding = mySSBinding;
    }

    // The screen's names for the list, the included station bar and the two variables; the
    // setters go through setVariable, so the binding is marked dirty and rebinds.
    public RecyclerView getList() {
        return recyclerView;
    }

    public MySSBinding getIncludeList() {
        return mySSBinding;
    }

    public CouponListViewModel getVm() {
        return couponListViewModel;
    }

    public void setVm(CouponListViewModel vm) {
        setVariable(BR.couponListViewModel, vm);
    }

    public MySSViewModel getMySS() {
        return mySSViewModel;
    }

    public void setMySS(MySSViewModel mySS) {
        setVariable(BR.mySSViewModel, mySS);
    }

    public static CouponListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.inflate has a type parameter, so the layout's generated binding is cast
        // here implicitly and fails with ClassCastException if it is not a CouponListBinding.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_list_coupon, root, attachToRoot);
    }
}
