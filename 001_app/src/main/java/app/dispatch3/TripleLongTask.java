/*
 * Captures three longs by value plus a kind, and on invoke passes them in first, second, third
 * order to one of two static calls.
 */
package app.dispatch3;

import kotlin.jvm.functions.Function0;

/** Case 0: ae.a(first, second, third). Otherwise: m1.a(first, second, third). */
public final class TripleLongTask implements Function0 {
    public final int kind;
    public final long first, second, third;

    public TripleLongTask(long first, long second, long third, int kind) { this.kind = kind; this.first = first; this.second = second; this.third = third; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.ae.a(first, second, third);
            // Any kind except 0 reaches this.
            default: return bo.app.m1.a(first, second, third);
        }
    }
}
