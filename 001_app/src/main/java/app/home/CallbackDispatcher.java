/*
 * Adapts ViewPager2 page events to one of three targets chosen by type: a MenuVisibilityUpdater, a
 * list of further page callbacks, or a HomeFragment. Type 0 refreshes fragment visibility on
 * scroll-state changes and page selection. Type 1 replays every event to each callback in list
 * order. Other types react only to page selection. The listener's runtime class must match the
 * type, because every branch casts it without a check.
 */
package app.home;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import androidx.viewpager2.widget.ViewPager2;

import jp.co.lantera.ui.view.home.HomeFragment;

public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {
    // 0: forwards to a MenuVisibilityUpdater, 1: fans out to a callback list, other: forwards to a HomeFragment
    public final int type;

    /**
     * Untyped target; a mismatch with type surfaces as ClassCastException on the first event.
     */
    public final Object listener;

    public CallbackDispatcher(int type, Object listener) {
        super();
        this.type = type;
        this.listener = listener;
    }

    public CallbackDispatcher() {
        super();
        this.type = 1;
        // Type 1 with an empty list; callbacks are added by whoever holds the list.
        this.listener = new ArrayList<>(3);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (type) {
            case 0: {
                ((MenuVisibilityUpdater) listener).updateFragmentVisibility(false);
                break;
            }
            case 1: {
                try {
                    Iterator iterator = ((ArrayList) listener).iterator();
                    while (iterator.hasNext()) {
                        Object callback = iterator.next();
                        ((ViewPager2.OnPageChangeCallback) callback).onPageScrollStateChanged(state);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixel) {
        // Only the list type reacts to scroll progress; type 0 and the home-fragment type ignore
        // it.
        switch (type) {
            case 1: {
                try {
                    Iterator iterator = ((ArrayList) listener).iterator();
                    while (iterator.hasNext()) {
                        Object callback = iterator.next();
                        ((ViewPager2.OnPageChangeCallback) callback).onPageScrolled(position, offset, offsetPixel);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        switch (type) {
            case 0: {
                ((MenuVisibilityUpdater) listener).updateFragmentVisibility(false);
                break;
            }
            case 1: {
                try {
                    Iterator iterator = ((ArrayList) listener).iterator();
                    while (iterator.hasNext()) {
                        Object callback = iterator.next();
                        ((ViewPager2.OnPageChangeCallback) callback).onPageSelected(position);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                break;
            }
            default: {
                // Other types hand the new position to the home fragment.
                HomeFragment.handlePageSelected((HomeFragment) listener, position);
            }
        }
    }

}
