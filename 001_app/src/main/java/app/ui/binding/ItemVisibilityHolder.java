package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.lantera.R;

/**
 * Binding of one notification tab page (fragment_notification_tab): the store picker, shown on the
 * favorite-stores tab (variable isFavoriteStores) with the chosen store's name (variable text), and the list.
 */
public final class ItemVisibilityHolder extends ViewDataBinding {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout ssSelectView;
    public final TextView ssNameText;
    public final RecyclerView recyclerView;
    public boolean isFavoriteStores;
    public String text;
    public long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.recycler_view, 3);
    }

    public ItemVisibilityHolder(View view) {
        this(view, mapBindings(null, view, 4, null, sViewsWithIds));
    }

    private ItemVisibilityHolder(View view, Object[] views) {
        super((DataBindingComponent) null, view, 0);
        this.ssSelectView = (LinearLayout) views[1];
        this.ssNameText = (TextView) views[2];
        this.recyclerView = (RecyclerView) views[3];
        this.dirtyFlags = -1L;
        ((ConstraintLayout) views[0]).setTag(null);
        this.ssSelectView.setTag(null);
        this.ssNameText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void setIsFavoriteStores(boolean isFavoriteStores) {
        this.isFavoriteStores = isFavoriteStores;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        requestRebind();
    }

    public void setText(String text) {
        this.text = text;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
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
        if ((dirty & 5L) != 0L) {
            this.ssSelectView.setVisibility(isFavoriteStores ? View.VISIBLE : View.GONE);
        }
        if ((dirty & 6L) != 0L) {
            TextViewBindingAdapter.setText(this.ssNameText, text);
        }
    }
}
