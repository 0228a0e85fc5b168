/*
 * Declares the abstract binding base for the notification list layout. It holds the tab bar and
 * the pager as final fields and has no variables or observed fields; inflate builds it from
 * fragment_notification_list.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.R;

public abstract class TabsBinding extends ViewDataBinding {

    public static final int DEFAULT_ID;

    public final TabLayout tabLayout;

    public final ViewPager2 viewPager;

    static {
        DEFAULT_ID = 0;
    }

    public TabsBinding(DataBindingComponent bindingComponent, View root, TabLayout tabLayout, ViewPager2 viewPager) {
        // A count of 0 reserves no observable slots, which fits a binding with no LiveData or
        // observable fields to watch.
        super(bindingComponent, root, 0);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public static TabsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_notification_list, root, attachToRoot);
    }
}
