package app.dispatch3;

import kotlin.jvm.functions.Function0;

/** Defers a static call on a captured b_2. Case 0: b_2.a. Otherwise: b_2.b. */
public final class BTask implements Function0 {
    public final int kind;
    public final bo.app.b_2 handle;

    public BTask(bo.app.b_2 handle, int kind) { this.kind = kind; this.handle = handle; }

    @Override public final Object invoke() {
        switch (kind) {
            // Only kind 0 calls b_2.a; any other kind calls b_2.b with the same handle.
            case 0: return bo.app.b_2.a(handle);
            default: return bo.app.b_2.b(handle);
        }
    }
}
