package app.dispatch3;

import bo.app.d7;
import bo.app.g6;
import bo.app.y4;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured d7. Cases 0-1: bd. Case 2: g6.b. Cases 3-7: l1. Case 8: y4.a. Otherwise: z5_2.b. */
public final class D7Task implements Function0 {
    /**
     * Fixed at construction. Nine kinds are listed, and every other value, negatives included,
     * ends in z5_2.b.
     */
    public final int kind;
    public final d7 handle;

    public D7Task(d7 handle, int kind) { this.kind = kind; this.handle = handle; }

    /**
     * The same captured handle goes to every branch, and nothing checks it here before the call.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.bd.b(handle);
            case 1: return bo.app.bd.c(handle);
            case 2: return g6.b(handle);
            case 3: return bo.app.l1.b(handle);
            case 4: return bo.app.l1.c(handle);
            case 5: return bo.app.l1.d(handle);
            case 6: return bo.app.l1.e(handle);
            case 7: return bo.app.l1.f(handle);
            case 8: return y4.a(handle);
            default: return bo.app.z5_2.b(handle);
        }
    }
}
