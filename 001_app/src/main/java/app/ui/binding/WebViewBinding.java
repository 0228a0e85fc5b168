package app.ui.binding;

import android.view.View;
import android.webkit.WebView;

import X.c_2;
import X.h_2;

/**
 * Binding with only a WebView and no bound values. C() just clears the flag set by H(), and K()
 * never marks the binding dirty.
 */
public final class WebViewBinding extends h_2 {

    public static final int sNoState = 0;
    public final WebView webView;
    public long dirtyFlags;

    public WebViewBinding(c_2 dataBindingComponent, View view, WebView webView) {
        super(dataBindingComponent, view, 0);
        this.webView = webView;
    }

    @Override
    public final void C() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean F() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void H() {
        synchronized (this) {
            dirtyFlags = 1L;
        }

        this.M();
    }

    @Override
    public final boolean K(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
