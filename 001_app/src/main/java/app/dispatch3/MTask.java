/*
 * Wraps one m_2 reference and a kind; invoke hands the reference to the static method for that
 * kind and returns its result, on every call.
 */
package app.dispatch3;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured m_2, picked by kind. */
public final class MTask implements Function0 {
    public final int kind;
    public final bo.app.m_2 handle;

    public MTask(bo.app.m_2 handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.o_2.a(handle);
            case 1: return bo.app.o_2.b(handle);
            case 2: return bo.app.p_2.c(handle);
            case 3: return bo.app.p_2.b(handle);
            case 4: return bo.app.q.a(handle);
            // Kinds other than 0 to 4, negatives included, land here.
            default: return bo.app.q.b(handle);
        }
    }
}
