package app.home;

import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import collection.LongSparseMap;
import dispatch.FragmentEventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import notifications.NotificationPagerAdapter;
import notification.TabType;
import observers.PagerLifecycleObserver;
import tracking.AnalyticsTracker;

/**
 * Keeps only the current ViewPager2 page RESUMED with its menu visible. Every other added page is
 * held at STARTED.
 */
public final class MenuVisibilityUpdater {
    public RecyclerViewObserver dataObserver;
    public final NotificationPagerAdapter fragmentManager;
    public ViewPager2 viewPager;
    public CallbackDispatcher pageChangeCallback;
    public PagerLifecycleObserver recyclerViewObserver;
    public long selectedItemId = -1L;

    public MenuVisibilityUpdater(NotificationPagerAdapter adapter) {
        fragmentManager = adapter;
    }

    public static ViewPager2 getViewPager(RecyclerView recyclerView) {
        ViewParent parent = recyclerView.getParent();
        // The RecyclerView must sit directly inside a ViewPager2. Any other parent throws.
        if (!(parent instanceof ViewPager2)) {
            throw new IllegalStateException("Expected ViewPager2 instance. Got: " + parent);
        }
        return (ViewPager2) parent;
    }

    public final void updateFragmentVisibility(boolean updateSelected) {
        NotificationPagerAdapter adapter = fragmentManager;
        if (adapter.fragmentManager.K()) {
            return;
        }
        // Nothing changes while the pager is dragging or settling. Only the idle state 0 proceeds.
        if (viewPager.getScrollState() != 0) {
            return;
        }
        LongSparseMap activeFragments = adapter.fragments;
        if (activeFragments.size() == 0 || TabType.entries.count() == 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        // A current item past the number of tab entries has no fragment, so it is skipped.
        if (currentItem >= TabType.entries.count()) {
            return;
        }
        // Item ids equal page positions, so fragments are looked up by position.
        long itemId = currentItem;
        // An unchanged item is skipped unless the caller forces a refresh with updateSelected.
        if (itemId == selectedItemId && !updateSelected) {
            return;
        }
        Fragment currentFragment = (Fragment) activeFragments.get(itemId);
        if (currentFragment == null || !currentFragment.isAdded()) {
            return;
        }
        selectedItemId = itemId;
        FragmentManager supportFragmentManager = adapter.fragmentManager;
        supportFragmentManager.getClass();
        androidx.fragment.app.a_2 n = new androidx.fragment.app.a_2(supportFragmentManager);
        ArrayList newFraganets = new ArrayList();
        Fragment toResume = null;
        for (int i = 0; i < activeFragments.size(); i++) {
            long elementId = activeFragments.keyAt(i);
            Fragment elementFragment = (Fragment) activeFragments.valueAt(i);
            if (elementFragment.isAdded()) {
                if (elementId != selectedItemId) {
                    n.h(elementFragment, Lifecycle.State.STARTED);
                    FragmentEventDispatcher callBack = adapter.eventDispatcher;
                    callBack.getClass();
                    ArrayList arrayList = new ArrayList();
                    // Any registered callback makes this throw, so the block completes only when
                    // the callback list is empty.
                    Iterator iterator = ((CopyOnWriteArrayList) callBack.callbacks).iterator();
                    if (iterator.hasNext()) {
                        throw AnalyticsTracker.unexpectedCallback(iterator);
                    }
                    newFraganets.add(arrayList);
                } else {
                    toResume = elementFragment;
                }
                // Only the selected fragment keeps its menu visible.
                elementFragment.setMenuVisibility(elementId == selectedItemId);
            }
        }
        if (toResume != null) {
            n.h(toResume, Lifecycle.State.RESUMED);
            FragmentEventDispatcher callBack = adapter.eventDispatcher;
            callBack.getClass();
            ArrayList arrayList = new ArrayList();
            Iterator iterator = ((CopyOnWriteArrayList) callBack.callbacks).iterator();
            if (iterator.hasNext()) {
                throw AnalyticsTracker.unexpectedCallback(iterator);
            }
            newFraganets.add(arrayList);
        }
        // An empty transaction is not committed.
        if (n.a.isEmpty()) {
            return;
        }
        if (n.g) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        n.h = false;
        n.q.y(n, false);
        // The post events are dispatched in reverse order of collection.
        Collections.reverse(newFraganets);
        Iterator iterator = newFraganets.iterator();
        while (iterator.hasNext()) {
            ArrayList transactionListeners = (ArrayList) iterator.next();
            FragmentEventDispatcher callBack = adapter.eventDispatcher;
            callBack.getClass();
            FragmentEventDispatcher.dispatchPostEvents(transactionListeners);
        }
    }

}
