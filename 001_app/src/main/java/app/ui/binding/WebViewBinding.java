/*
 * Binds a layout whose only tracked view is a WebView, taken from slot 0 of mapBindings with no id
 * table. With nothing observed, the constructor's invalidateAll() and the rebind it requests form
 * the only binding cycle.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding with only a WebView and no bound values. executeBindings() just clears the flag set by
 * invalidateAll(), and onFieldChange() never marks the binding dirty.
 */
public final class WebViewBinding extends ViewDataBinding {

    public static final int sNoState = 0;
    public final WebView webView;
    public long dirtyFlags;

    public WebViewBinding(DataBindingComponent dataBindingComponent, View view, WebView webView) {
        // 0 observed local fields, since nothing is registered for change tracking.
        super(dataBindingComponent, view, 0);
        this.webView = webView;
    }

    public WebViewBinding(View view) {
        this(null, view, (WebView) mapBindings(null, view, 1, null, null)[0]);
        // -1 is replaced by 1 when invalidateAll() runs at the end of this constructor.
        this.dirtyFlags = -1L;
        this.webView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings() clears the flag.
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }

        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
