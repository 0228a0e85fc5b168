package app.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import jp.co.lantera.R;

/**
 * View binding of layout_activity_fullscreen: the loading overlay (a dimmed full-screen frame with a spinner that
 * takes the touches) that BaseActivity lays over its container.
 */
public final class LayoutActivityFullscreenBinding implements ViewBinding {
    private final FrameLayout rootView;

    private LayoutActivityFullscreenBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayoutActivityFullscreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_activity_fullscreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutActivityFullscreenBinding bind(View rootView) {
        return new LayoutActivityFullscreenBinding((FrameLayout) rootView);
    }
}
