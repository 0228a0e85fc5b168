package app.home;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Adapter data observer. Type 0 refreshes menu visibility, type 1 reports any change, and other
 * types queue updates on a RecyclerView.
 */
public final class RecyclerViewObserver extends RecyclerView.AdapterDataObserver {
    // 0: forwards to a MenuVisibilityUpdater, 1: forwards to a TabLayoutMediator, other: forwards to a RecyclerView's own observer
    public final int type;
    public final Object listener;

    public RecyclerViewObserver(int type, Object listener) {
        super();
        this.type = type;
        this.listener = listener;
    }

    @Override
    public final void onChanged() {
        switch (type) {
            case 0: {
                ((MenuVisibilityUpdater) listener).updateFragmentVisibility(true);
                return;
            }
            case 1: {
                tabsChanged();
                return;
            }
            default: {
                // RecyclerView's own data observer (private) queues the update and schedules the layout.
                observer().onChanged();
            }
        }
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        switch (type) {
            case 0: {
                // Any range change on type 0 is treated as a full data change.
                onChanged();
                return;
            }
            case 1: {
                tabsChanged();
                return;
            }
            default: {
                // RecyclerView's own data observer (private) queues the update and schedules the layout.
                observer().onItemRangeChanged(positionStart, itemCount, payload);
            }
        }
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        switch (type) {
            case 0: {
                onChanged();
                return;
            }
            case 1: {
                tabsChanged();
                return;
            }
            default: {
                // RecyclerView's own data observer (private) queues the update and schedules the layout.
                observer().onItemRangeInserted(positionStart, itemCount);
            }
        }
    }

    @Override
    public final void onItemRangeMoved(int from, int to, int itemCount) {
        switch (type) {
            case 0: {
                onChanged();
                return;
            }
            case 1: {
                tabsChanged();
                return;
            }
            default: {
                // RecyclerView's own data observer (private) queues the update and schedules the layout.
                observer().onItemRangeMoved(from, to, itemCount);
            }
        }
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        switch (type) {
            case 0: {
                onChanged();
                return;
            }
            case 1: {
                tabsChanged();
                return;
            }
            default: {
                // RecyclerView's own data observer (private) queues the update and schedules the layout.
                observer().onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    @Override
    public void onStateRestorationPolicyChanged() {
        switch (type) {
            // Only type 2 reacts here. The RecyclerView requests layout only when it holds a
            // pending saved state and its adapter can restore it now.
            case 2: {
                observer().onStateRestorationPolicyChanged();
                return;
            }
            default: {
                return;
            }
        }
    }

    // The data observer the RecyclerView registers on its adapter
    private RecyclerView.AdapterDataObserver observer() {
        try {
            java.lang.reflect.Field field = RecyclerView.class.getDeclaredField("mObserver");
            field.setAccessible(true);
            return (RecyclerView.AdapterDataObserver) field.get(listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Material's tab mediator rebuilds its tabs from the pager adapter (a package-private step)
    private void tabsChanged() {
        try {
            java.lang.reflect.Method method = TabLayoutMediator.class.getDeclaredMethod("populateTabsFromPagerAdapter");
            method.setAccessible(true);
            method.invoke(listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

}
