package app.dispatch3;

import bo.app.a8;
import bo.app.cb;
import bo.app.eb;
import bo.app.gb;
import bo.app.hb;
import bo.app.s3_2;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Defers a call on two captured objects and a long. Case 0: cb.a(gb, long, a8). Case 1:
 * cb.a(eb, gb, long). Case 2: gb.a(gb, hb, long). Case 3: s3_2.a(gb, long, gb). Otherwise:
 * Braze.j0(Braze, String, long).
 */
public final class CompositeTask implements Function0 {
    public final int kind;
    /**
     * These are typed Object so one class can hold each pairing. Invoke casts them, and a pair
     * that does not match the kind throws ClassCastException.
     */
    public final Object second;
    public final Object first;
    public final long time;

    /**
     * This constructor always sets kind 1, whose call needs this eb and gb pair.
     */
    public CompositeTask(eb second, gb first, long time) {
        this.kind = 1; this.second = second; this.first = first; this.time = time;
    }

    public CompositeTask(gb first, long time, Object second, int kind) {
        this.kind = kind; this.first = first; this.time = time; this.second = second;
    }

    public CompositeTask(Object first, Object second, long time, int kind) {
        this.kind = kind; this.first = first; this.second = second; this.time = time;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return cb.a((gb) first, time, (a8) second);
            case 1: return cb.a((eb) second, (gb) first, time);
            case 2: return gb.a((gb) first, (hb) second, time);
            case 3: return s3_2.a((gb) first, time, (gb) second);
            // Reached by every kind above 3 or below 0. Here first must be a Braze and second a
            // String or null.
            default: return Braze.j0((Braze) first, (String) second, time);
        }
    }
}
