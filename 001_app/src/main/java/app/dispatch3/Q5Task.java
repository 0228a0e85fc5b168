package app.dispatch3;

import bo.app.q5_2;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured q5_2, picked by kind. */
public final class Q5Task implements Function0 {
    public final int kind;
    public final q5_2 handle;

    public Q5Task(q5_2 handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        switch (kind) {
            // Kind 0 calls b and kind 1 calls a, so the case order does not follow the method
            // names.
            case 0: return q5_2.b(handle);
            case 1: return q5_2.a(handle);
            case 2: return q5_2.c(handle);
            default: return q5_2.d(handle);
        }
    }
}
