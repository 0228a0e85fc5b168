package app.dispatch3;

import bo.app.db;
import bo.app.z9;

import kotlin.jvm.functions.Function0;

/**
 * Defers a static call on a captured {@link z9}. Case 0: {@code db.b}. Case 1: {@code z9.a}.
 * Otherwise: {@code z9.b}.
 */
public final class Z9Task implements Function0 {
    public final int kind;
    public final z9 handle;

    public Z9Task(z9 handle, int kind) { this.kind = kind; this.handle = handle; }

    /**
     * Kind 0 goes to db, not z9. Kind 1 and the default call z9's own a and b.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return db.b(handle);
            case 1: return z9.a(handle);
            default: return z9.b(handle);
        }
    }
}
