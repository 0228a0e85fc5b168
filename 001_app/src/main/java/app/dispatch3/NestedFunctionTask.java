package app.dispatch3;

import kotlin.jvm.functions.Function0;

/** Passes a captured function on to a static call. Case 0: o0_2.a. Case 1: com.braze.c_2.a. Otherwise: BrazeLogger.b. */
public final class NestedFunctionTask implements Function0 {
    public final int kind;
    public final Function0 action;

    public NestedFunctionTask(int kind, Function0 action) { this.kind = kind; this.action = action; }

    /**
     * The captured function is handed over, not invoked here; whether and when it runs is left to
     * the called method.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.o0_2.a(action);
            case 1: return com.braze.c_2.a(action);
            default: return com.braze.support.BrazeLogger.b(action);
        }
    }
}
