package app.dispatch3;

import bo.app.d6;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Class-arg tasks. Case 0: {@code d6.d(Class)}. Case 1: {@code d6.b(Class)}.
 * Case 2: {@code d6.c(Class)}. Case 3: {@code Braze.s(Class)}.
 * Default: {@code Braze.Z0(Class)}.
 */
public final class ClassTask implements Function0 {
    public final int kind;
    public final Class type;

    /**
     * Kind comes first in this constructor. Values outside 0 to 3, negatives included, all reach
     * Braze.Z0.
     */
    public ClassTask(int kind, Class type) {
        this.kind = kind;
        this.type = type;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return d6.d(type);
            case 1: return d6.b(type);
            case 2: return d6.c(type);
            case 3: return Braze.s(type);
            default: return Braze.Z0(type);
        }
    }
}
