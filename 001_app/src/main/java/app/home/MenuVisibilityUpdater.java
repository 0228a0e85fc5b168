/*
 * Keeps a ViewPager2's fragments in step with the current page: the current fragment may reach
 * RESUMED with its menu shown, while every other added fragment is capped at STARTED with its menu
 * hidden. It reads the adapter's fragment manager and fragment map by reflection and commits one
 * transaction synchronously. Page callbacks call it with false, and data-change observers call it
 * with true, so a data change forces a refresh even when the page has not moved.
 */
package app.home;

import android.view.ViewParent;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public final class MenuVisibilityUpdater {
    public RecyclerViewObserver dataObserver;
    public final FragmentStateAdapter fragmentManager;
    /**
     * Must be assigned before updateFragmentVisibility runs, which reads it without a null check.
     */
    public ViewPager2 viewPager;
    public CallbackDispatcher pageChangeCallback;
    public LifecycleEventObserver recyclerViewObserver;
    /**
     * Item id of the page last handled; -1 means none yet, so the first call never matches it.
     */
    public long selectedItemId = -1L;

    public MenuVisibilityUpdater(FragmentStateAdapter adapter) {
        fragmentManager = adapter;
    }

    // The adapter's fragment manager and fragments by item id (viewpager2 keeps them package-private)
    private static Object adapterField(FragmentStateAdapter adapter, String name) {
        try {
            java.lang.reflect.Field field = FragmentStateAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalStateException unless the RecyclerView's direct parent is a ViewPager2.
     */
    public static ViewPager2 getViewPager(RecyclerView recyclerView) {
        ViewParent parent = recyclerView.getParent();
        if (!(parent instanceof ViewPager2)) {
            throw new IllegalStateException("Expected ViewPager2 instance. Got: " + parent);
        }
        return (ViewPager2) parent;
    }

    public final void updateFragmentVisibility(boolean updateSelected) {
        FragmentStateAdapter adapter = fragmentManager;
        FragmentManager supportFragmentManager = (FragmentManager) adapterField(adapter, "mFragmentManager");
        // A commit after state is saved would throw IllegalStateException, so the refresh is
        // dropped.
        if (supportFragmentManager.isStateSaved()) {
            return;
        }
        // 0 is the idle scroll state; nothing changes while the pager is dragged or settling.
        if (viewPager.getScrollState() != 0) {
            return;
        }
        LongSparseArray<Fragment> activeFragments = (LongSparseArray<Fragment>) adapterField(adapter, "mFragments");
        if (activeFragments.size() == 0 || adapter.getItemCount() == 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= adapter.getItemCount()) {
            return;
        }
        // The page position is used directly as the key into the fragment map.
        long itemId = currentItem;
        if (itemId == selectedItemId && !updateSelected) {
            return;
        }
        Fragment currentFragment = activeFragments.get(itemId);
        if (currentFragment == null || !currentFragment.isAdded()) {
            return;
        }
        selectedItemId = itemId;
        FragmentTransaction n = supportFragmentManager.beginTransaction();
        Fragment toResume = null;
        // With fragments 0, 1 and 2 added and current item 1, fragments 0 and 2 are capped at
        // STARTED with menus hidden, and fragment 1 gets RESUMED with its menu shown. Fragments
        // not yet added are skipped.
        for (int i = 0; i < activeFragments.size(); i++) {
            long elementId = activeFragments.keyAt(i);
            Fragment elementFragment = activeFragments.valueAt(i);
            if (elementFragment.isAdded()) {
                if (elementId != selectedItemId) {
                    // (viewpager2 1.0.0 has no transaction callbacks to tell)
                    n.setMaxLifecycle(elementFragment, Lifecycle.State.STARTED);
                } else {
                    toResume = elementFragment;
                }
                elementFragment.setMenuVisibility(elementId == selectedItemId);
            }
        }
        if (toResume != null) {
            n.setMaxLifecycle(toResume, Lifecycle.State.RESUMED);
        }
        if (n.isEmpty()) {
            return;
        }
        // commitNow applies the caps at once, so the new states hold when this method returns.
        n.commitNow();
    }

}
