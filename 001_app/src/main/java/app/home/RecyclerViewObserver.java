package app.home;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.a0_2;

import compat.ViewSupport;

import java.util.ArrayList;
import java.util.WeakHashMap;

import widgets.AdapterChangeTarget;

/**
 * Adapter data observer. Type 0 refreshes menu visibility, type 1 reports any change, and other
 * types queue updates on a RecyclerView.
 */
public final class RecyclerViewObserver extends a0_2 {
    // 0: forwards to a MenuVisibilityUpdater, 1: forwards to an AdapterChangeTarget, other: queues updates on a RecyclerView
    public final int type;
    public final Object listener;

    public RecyclerViewObserver(int type, Object listener) {
        super();
        this.type = type;
        this.listener = listener;
    }

    @Override
    public final void a() {
        switch (type) {
            case 0: {
                ((MenuVisibilityUpdater) listener).updateFragmentVisibility(true);
                return;
            }
            case 1: {
                ((AdapterChangeTarget) listener).onAdapterChanged();
                return;
            }
            default: {
                RecyclerView view = (RecyclerView) listener;
                view.k(null);
                view.y0.f = true;
                view.Y(true);
                androidx.recyclerview.widget.b_2 adapterHelper = view.e;
                if (adapterHelper.j()) {
                    return;
                }
                view.requestLayout();
            }
        }
    }

    @Override
    public final void b(int positionStart, int itemCount, Object payload) {
        switch (type) {
            case 0: {
                // Any range change on type 0 is treated as a full data change.
                a();
                return;
            }
            case 1: {
                ((AdapterChangeTarget) listener).onAdapterChanged();
                return;
            }
            default: {
                RecyclerView view = (RecyclerView) listener;
                view.k(null);
                androidx.recyclerview.widget.b_2 adapterHelper = view.e;
                // An empty range queues nothing and schedules nothing.
                if (itemCount < 1) {
                    adapterHelper.getClass();
                } else {
                    ArrayList updates = (ArrayList) adapterHelper.c;
                    updates.add(adapterHelper.l(payload, 4, positionStart, itemCount));
                    adapterHelper.a |= 4;
                    // Work is scheduled only when the queue goes from empty to one entry. Later
                    // entries are applied with it, so one schedule covers them all.
                    if (updates.size() != 1) {
                        return;
                    }
                    scheduleUpdate();
                }
            }
        }
    }

    @Override
    public final void c(int positionStart, int itemCount) {
        switch (type) {
            case 0: {
                a();
                return;
            }
            case 1: {
                ((AdapterChangeTarget) listener).onAdapterChanged();
                return;
            }
            default: {
                RecyclerView view = (RecyclerView) listener;
                view.k(null);
                androidx.recyclerview.widget.b_2 adapterHelper = view.e;
                if (itemCount < 1) {
                    adapterHelper.getClass();
                } else {
                    ArrayList updates = (ArrayList) adapterHelper.c;
                    updates.add(adapterHelper.l(null, 1, positionStart, itemCount));
                    adapterHelper.a |= 1;
                    if (updates.size() == 1) {
                        scheduleUpdate();
                    }
                }
            }
        }
    }

    @Override
    public final void d(int from, int to) {
        switch (type) {
            case 0: {
                a();
                return;
            }
            case 1: {
                ((AdapterChangeTarget) listener).onAdapterChanged();
                return;
            }
            default: {
                RecyclerView view = (RecyclerView) listener;
                view.k(null);
                androidx.recyclerview.widget.b_2 adapterHelper = view.e;
                adapterHelper.getClass();
                // A move to the same position is a no-op.
                if (from != to) {
                    ArrayList updates = (ArrayList) adapterHelper.c;
                    updates.add(adapterHelper.l(null, 8, from, to));
                    adapterHelper.a |= 8;
                    if (updates.size() != 1) {
                        return;
                    }
                    scheduleUpdate();
                }
            }
        }
    }

    @Override
    public final void e(int positionStart, int itemCount) {
        switch (type) {
            case 0: {
                a();
                return;
            }
            case 1: {
                ((AdapterChangeTarget) listener).onAdapterChanged();
                return;
            }
            default: {
                RecyclerView view = (RecyclerView) listener;
                view.k(null);
                androidx.recyclerview.widget.b_2 adapterHelper = view.e;
                if (itemCount < 1) {
                    adapterHelper.getClass();
                } else {
                    ArrayList updates = (ArrayList) adapterHelper.c;
                    updates.add(adapterHelper.l(null, 2, positionStart, itemCount));
                    // Each update kind sets its own bit in adapterHelper.a, so several kinds can
                    // be pending together.
                    adapterHelper.a |= 2;
                    if (updates.size() != 1) {
                        return;
                    }
                    scheduleUpdate();
                }
            }
        }
    }

    @Override
    public void f() {
        switch (type) {
            // Only type 2 reacts here. It requests layout only when d is set, m is set and
            // m.canRestoreState() is true.
            case 2: {
                RecyclerView view = (RecyclerView) listener;
                if (view.d == null) {
                    return;
                }
                RecyclerView.Adapter mLayout = view.m;
                if (mLayout == null || !mLayout.canRestoreState()) {
                    return;
                }
                view.requestLayout();
            }
            default: {
                return;
            }
        }
    }

    // Applies the queued updates on the next animation frame, or through a layout pass otherwise.
    public void scheduleUpdate() {
        // The frame post needs all three flags. If any one is false, the update falls back to
        // setting A and requesting layout.
        if (RecyclerView.W0 && ((RecyclerView) listener).t && ((RecyclerView) listener).s) {
            RecyclerView view = (RecyclerView) listener;
            WeakHashMap weakHashMap = ViewSupport.viewMap;
            view.postOnAnimation(((RecyclerView) listener).i);
        } else {
            ((RecyclerView) listener).A = true;
            ((RecyclerView) listener).requestLayout();
        }
    }

}
