/*
 * Holds a string and a kind; invoke passes the string to the static method the kind selects and
 * returns its result, with kinds 0 to 28 each naming one call and any other kind falling through
 * to sd.a.
 */
package app.dispatch3;

import kotlin.jvm.functions.Function0;

/** Defers one of several static calls that take the captured string, picked by kind. */
public final class StringLookupTask implements Function0 {
    public final int kind;
    public final String text;

    /**
     * The string is stored as given; a null is not rejected here and reaches the chosen method
     * unchanged.
     */
    public StringLookupTask(String text, int kind) { this.kind = kind; this.text = text; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.m6.a(text);
            case 1: return bo.app.m6.b(text);
            case 2: return bo.app.ma.b(text);
            case 3: return bo.app.nb.a(text);
            case 4: return bo.app.ne.a(text);
            case 5: return bo.app.oa.b(text);
            case 6: return bo.app.p_2.a(text);
            case 7: return bo.app.p1.a(text);
            case 8: return bo.app.p5_2.a(text);
            case 9: return bo.app.q.b(text);
            case 10: return bo.app.q.c(text);
            case 11: return bo.app.q.h(text);
            case 12: return bo.app.q.i(text);
            case 13: return bo.app.q.f(text);
            case 14: return bo.app.q.d(text);
            case 15: return bo.app.q.e(text);
            case 16: return bo.app.q5_2.c(text);
            case 17: return bo.app.q5_2.a(text);
            case 18: return bo.app.q5_2.b(text);
            case 19: return bo.app.q5_2.d(text);
            case 20: return bo.app.q9.c(text);
            case 21: return bo.app.q9.a(text);
            case 22: return bo.app.r1_2.a(text);
            // Only this case adds a second argument, a fixed string literal placed after the
            // captured text, so kind 23 calls rc.a with two parameters.
            case 23: return bo.app.rc.a(text, "33.1.0");
            case 24: return bo.app.rd.c(text);
            case 25: return bo.app.rd.a(text);
            case 26: return bo.app.sd.e(text);
            case 27: return bo.app.sd.d(text);
            case 28: return bo.app.sd.b(text);
            default: return bo.app.sd.a(text);
        }
    }
}
