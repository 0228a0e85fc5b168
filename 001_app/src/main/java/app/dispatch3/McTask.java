package app.dispatch3;

import bo.app.mc;
import bo.app.rc;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured mc. Case 0: mc.a. Otherwise: rc.b. */
public final class McTask implements Function0 {
    public final int kind;
    public final mc handle;

    public McTask(mc handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        switch (kind) {
            // Only kind 0 reaches mc.a; every other value, negatives included, goes to rc.b.
            case 0: return mc.a(handle);
            default: return rc.b(handle);
        }
    }
}
