package app.dispatch3;

import bo.app.p1;

import kotlin.jvm.functions.Function0;

/**
 * Defers a static call on a captured {@link p1}. Case 0: p1.b. Case 1: p1.a. Otherwise: p1.c.
 */
public final class P1Task implements Function0 {
    public final int kind;
    public final p1 handle;

    public P1Task(p1 handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        // Each call is static and takes the handle as its argument, so a null handle is passed on
        // as it is.
        switch (kind) {
            case 0: return p1.b(handle);
            case 1: return p1.a(handle);
            default: return p1.c(handle);
        }
    }
}
