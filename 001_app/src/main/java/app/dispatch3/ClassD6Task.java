package app.dispatch3;

import bo.app.d6;

import kotlin.jvm.functions.Function0;

/**
 * Two-argument tasks for {@link d6}: a captured {@link Class} plus a
 * captured {@link d6}. Case 0: {@code d6.a(Class, d6)}. Otherwise:
 * {@code d6.b(Class, d6)}.
 */
public final class ClassD6Task implements Function0 {
    public final int kind;
    public final Class type;
    public final d6 helper;

    public ClassD6Task(Class type, d6 helper, int kind) {
        this.kind = kind; this.type = type; this.helper = helper;
    }

    @Override public final Object invoke() {
        // Only kind 0 calls d6.a; every other value reaches d6.b, with the class and helper in the
        // same order.
        switch (kind) {
            case 0: return d6.a(type, helper);
            default: return d6.b(type, helper);
        }
    }
}
