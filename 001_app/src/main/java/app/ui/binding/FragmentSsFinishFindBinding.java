package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel;

/**
 * Binding of the station-search finish screen (fragment_ss_finish_find): it includes the first-time finish view
 * (handler: open the main screen, sign up) and the default one (finishLayout: finish button), and hands both its
 * view model. Dirty bits: 1 viewModel, 2 invalidateAll.
 */
public final class FragmentSsFinishFindBinding extends ViewDataBinding {
    public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(3);
    public EvveFenFinishViewModel viewModel;
    public final EvveFenFinishBinding handler;
    public final BaseEvveFenBinding finishLayout;
    public long dirtyFlags;

    static {
        includedLayouts.setIncludes(0, new String[] {
            "view_finish_first", "view_finish_default"
        }, new int[] {
            1, 2
        }, new int[] {
            R.layout.view_finish_first, R.layout.view_finish_default
        });
    }

    public FragmentSsFinishFindBinding(DataBindingComponent component, View view, BaseEvveFenBinding finishLayout, EvveFenFinishBinding handler) {
        super(component, view, 0);
        this.finishLayout = finishLayout;
        this.handler = handler;
    }

    public FragmentSsFinishFindBinding(View view) {
        // This layout passes includedLayouts but no viewsWithIds. Slots 1 and 2
        // hold the two included bindings, either of which may be null.
        this(view, mapBindings(null, view, 3, includedLayouts, null));
    }

    private FragmentSsFinishFindBinding(View view, Object[] views) {
        this(null, view, (BaseEvveFenBinding) views[2], (EvveFenFinishBinding) views[1]);
        this.dirtyFlags = -1L;
        ((RelativeLayout) views[0]).setTag(null);
        // Both includes may be null, so each link back to this binding is set only
        // when present.
        setContainedBinding(this.finishLayout);
        setContainedBinding(this.handler);
        setRootTag(view);
        invalidateAll();
    }

    public static FragmentSsFinishFindBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_ss_finish_find, root, attachToRoot);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (EvveFenFinishViewModel) variable;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        if (handler != null) {
            handler.setLifecycleOwner(lifecycleOwner);
        }
        if (finishLayout != null) {
            finishLayout.setLifecycleOwner(lifecycleOwner);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return (handler != null && handler.hasPendingBindings()) || (finishLayout != null && finishLayout.hasPendingBindings());
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        if (handler != null) {
            handler.invalidateAll();
        }
        if (finishLayout != null) {
            finishLayout.invalidateAll();
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if (handler != null) {
            if (dirty != 0L) {
                handler.setVariable(BR.viewModel, viewModel);
            }
            handler.executePendingBindings();
        }
        if (finishLayout != null) {
            if (dirty != 0L) {
                finishLayout.setVariable(BR.viewModel, viewModel);
            }
            finishLayout.executePendingBindings();
        }
    }
}
