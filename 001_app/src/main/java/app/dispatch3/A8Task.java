package app.dispatch3;

import bo.app.a8;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured a8. Case 0: bc.a. Case 1: r1_2.b. Otherwise: xb.a. */
public final class A8Task implements Function0 {
    public final int kind;
    public final a8 handle;

    public A8Task(a8 handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.bc.a(handle);
            case 1: return bo.app.r1_2.b(handle);
            // Reached for every kind other than 0 and 1, negative values included.
            default: return bo.app.xb.a(handle);
        }
    }
}
