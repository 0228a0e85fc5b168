package app.dispatch3;

import bo.app.d6;

import kotlin.jvm.functions.Function0;

/**
 * Two-argument tasks for {@link d6}: a captured {@link Class} plus an {@link Object}.
 * Case 0: {@code d6.e(Class, Object)}. Case 1: {@code d6.c(Class, Object)}.
 * Otherwise: {@code d6.d(Class, Object)}.
 */
public final class ClassObjectTask implements Function0 {
    public final int kind;
    public final Class type;
    public final Object value;

    public ClassObjectTask(Class type, Object value, int kind) {
        this.kind = kind; this.type = type; this.value = value;
    }

    /**
     * The class is always the first argument and the value the second. Kind 2 and all other values
     * reach d6.d.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return d6.e(type, value);
            case 1: return d6.c(type, value);
            default: return d6.d(type, value);
        }
    }
}
