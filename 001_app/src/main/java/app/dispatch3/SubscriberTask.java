package app.dispatch3;

import bo.app.w2_2;
import bo.app.wa;

import com.braze.events.BrazeUserChangeEvent;
import com.braze.events.IEventSubscriber;

/**
 * Event subscriber that forwards each event, cast to the type picked by kind, to a static
 * method on the captured bo.app.q.
 */
public final class SubscriberTask implements IEventSubscriber {
    public final int kind;
    public final bo.app.q target;

    public SubscriberTask(bo.app.q target, int kind) { this.kind = kind; this.target = target; }

    /**
     * The cast picks which q.a overload runs. An event of another type throws ClassCastException
     * before the call, while a null event passes through the cast.
     */
    @Override public final void trigger(Object event) {
        switch (kind) {
            case 0: bo.app.q.a(target, (wa) event); break;
            case 1: bo.app.q.a(target, (bo.app.t_2) event); break;
            case 2: bo.app.q.a(target, (bo.app.s_2) event); break;
            case 3: bo.app.q.a(target, (BrazeUserChangeEvent) event); break;
            default: bo.app.q.a(target, (w2_2) event); break;
        }
    }
}
