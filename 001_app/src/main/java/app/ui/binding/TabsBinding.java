package app.ui.binding;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;

public abstract class TabsBinding extends DataBindingBase {

    public static final int DEFAULT_ID;

    public final TabLayout tabLayout;

    public final ViewPager2 viewPager;

    static {
        DEFAULT_ID = 0;
    }

    public TabsBinding(DataBindingComponent bindingComponent, View root, TabLayout tabLayout, ViewPager2 viewPager) {
        // Zero local fields are passed, so nothing is observed. TabsBindingImpl's onFieldChange
        // always returns false.
        super(bindingComponent, root, 0);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

}
