/*
 * Keeps a Set and a kind; invoke passes that Set to the static call the kind picks.
 */
package app.dispatch3;

import bo.app.g6;

import java.util.Set;

import kotlin.jvm.functions.Function0;

/** Passes a captured Set to one of several static calls, picked by kind. */
public final class SetTask implements Function0 {
    public final int kind;
    public final Set values;

    /**
     * The reference is stored without copying, so elements added or removed before invoke are what
     * the callee sees.
     */
    public SetTask(Set values, int kind) { this.kind = kind; this.values = values; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.bd.b(values);
            case 1: return g6.b(values);
            case 2: return com.braze.BrazeActivityLifecycleCallbackListener.e(values);
            default: return com.braze.BrazeActivityLifecycleCallbackListener.k(values);
        }
    }
}
