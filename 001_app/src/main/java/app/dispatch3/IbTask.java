package app.dispatch3;

import bo.app.ib;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured ib. Case 0: b7.a. Otherwise: r1_2.a. */
public final class IbTask implements Function0 {
    public final int kind;
    public final ib handle;

    public IbTask(ib handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        switch (kind) {
            // Only kind 0 reaches b7.a; every other kind value, negatives too, reaches r1_2.a.
            case 0: return bo.app.b7.a(handle);
            default: return bo.app.r1_2.a(handle);
        }
    }
}
