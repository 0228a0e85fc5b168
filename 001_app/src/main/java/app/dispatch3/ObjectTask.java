package app.dispatch3;

import bo.app.q1;
import bo.app.w6;

import kotlin.jvm.functions.Function0;

/**
 * Passes a captured object to a static call. Case 0: {@code q1.a}. Case 1: {@code w6.a}.
 * Cases 2-5: {@code com.braze.support.c_2}'s {@code c}, {@code d}, {@code a} and {@code b}.
 */
public final class ObjectTask implements Function0 {
    public final int kind;
    public final Object value;

    public ObjectTask(int kind, Object value) { this.kind = kind; this.value = value; }

    /**
     * The value reaches each method as Object, with no cast here. Kind 5 and every value outside 0
     * to 4 reach c_2.b.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return q1.a(value);
            case 1: return w6.a(value);
            case 2: return com.braze.support.c_2.c(value);
            case 3: return com.braze.support.c_2.d(value);
            case 4: return com.braze.support.c_2.a(value);
            default: return com.braze.support.c_2.b(value);
        }
    }
}
