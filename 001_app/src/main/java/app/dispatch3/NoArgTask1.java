/*
 * Selects a zero-argument static call by the kind given at construction and returns its result;
 * kinds 0 through 28 each name one call, and everything else runs rc.Q.
 */
package app.dispatch3;

import bo.app.pb;
import bo.app.q5_2;
import bo.app.q6;
import bo.app.q9;
import bo.app.qa;
import bo.app.r1_2;
import bo.app.ra;
import bo.app.rc;

import kotlin.jvm.functions.Function0;

/** Defers one of several static calls that take no arguments, picked by kind. */
public final class NoArgTask1 implements Function0 {
    public final int kind;

    public NoArgTask1(int kind) { this.kind = kind; }

    /**
     * No state is touched besides reading kind, so repeated invokes differ only through what the
     * called methods themselves do.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return pb.b();
            // The ten bo.app.q entries occupy kinds 1 to 10 in the order k, j, a, b, m, g, h, c,
            // f, e, so a kind cannot be found by letter; for example kind 3 calls q.a.
            case 1: return bo.app.q.k();
            case 2: return bo.app.q.j();
            case 3: return bo.app.q.a();
            case 4: return bo.app.q.b();
            case 5: return bo.app.q.m();
            case 6: return bo.app.q.g();
            case 7: return bo.app.q.h();
            case 8: return bo.app.q.c();
            case 9: return bo.app.q.f();
            case 10: return bo.app.q.e();
            case 11: return q5_2.a();
            case 12: return q6.n();
            case 13: return q6.o();
            case 14: return q6.m();
            case 15: return q9.b();
            case 16: return qa.m();
            case 17: return qa.n();
            case 18: return bo.app.r0_2.a();
            case 19: return r1_2.b();
            case 20: return r1_2.d();
            case 21: return ra.a();
            case 22: return rc.R();
            case 23: return rc.O();
            case 24: return rc.P();
            case 25: return rc.S();
            case 26: return rc.b();
            case 27: return rc.c();
            case 28: return rc.h();
            default: return rc.Q();
        }
    }
}
