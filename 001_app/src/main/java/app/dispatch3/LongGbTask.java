package app.dispatch3;

import bo.app.eb;
import bo.app.gb;
import bo.app.id;

import kotlin.jvm.functions.Function0;

/**
 * Two-argument deferrals: a captured {@link gb gb} + a {@code long}.
 * Case 0: {@code cb.a(gb, long)}. Case 1: {@code eb.b(long, gb)}. Case 2:
 * {@code gb.a(gb, long)}. Case 3: {@code id.b(gb, long)}. Otherwise: {@code v5_2.a(gb, long)}.
 */
public final class LongGbTask implements Function0 {
    public final int kind;
    public final long time;
    public final gb target;

    /**
     * Shortcut for kind 1, the only case whose call takes the long before the gb.
     */
    public LongGbTask(long time, gb t) {
        this.kind = 1; this.time = time; this.target = t;
    }

    public LongGbTask(gb target, long time, int kind) {
        this.kind = kind; this.target = target; this.time = time;
    }

    /**
     * Kinds 0 to 3 pick a call; any other value, negatives included, reaches v5_2.a.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.cb.a(target, time);
            case 1: return eb.b(time, target);
            case 2: return bo.app.gb.a(target, time);
            case 3: return id.b(target, time);
            default: return bo.app.v5_2.a(target, time);
        }
    }
}
