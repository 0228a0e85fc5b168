/*
 * Holds a kind number and a long, both fixed at construction, and on each invoke passes the long
 * to the static method that kind selects, returning whatever that method returns.
 */
package app.dispatch3;

import bo.app.be;
import bo.app.de;
import bo.app.f1_2;
import bo.app.l1;
import bo.app.m1;
import bo.app.m6;
import bo.app.w1;
import bo.app.x3;

import kotlin.jvm.functions.Function0;

/** Passes a captured long to one of several static calls, picked by kind. */
public final class LongArgTask implements Function0 {
    public final int kind;
    /**
     * Copied by value when the task is built, so later changes to the caller's variable have no
     * effect.
     */
    public final long amount;

    public LongArgTask(int kind, long amount) { this.kind = kind; this.amount = amount; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return be.a(amount);
            case 1: return de.a(amount);
            case 2: return f1_2.a(amount);
            case 3: return f1_2.c(amount);
            case 4: return l1.b(amount);
            case 5: return m1.a(amount);
            case 6: return m6.a(amount);
            case 7: return bo.app.q.a(amount);
            case 8: return w1.a(amount);
            case 9: return x3.c(amount);
            default: return bo.app.z0_2.b(amount);
        }
    }
}
