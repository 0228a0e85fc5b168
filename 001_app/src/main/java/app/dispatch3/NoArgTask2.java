/*
 * Maps a kind number to one of thirty no-argument static calls and runs it on each invoke,
 * returning its result as an Object.
 */
package app.dispatch3;

import kotlin.jvm.functions.Function0;

/** Defers one of several static calls that take no arguments, picked by kind. */
public final class NoArgTask2 implements Function0 {
    public final int kind;

    /**
     * The kind is not range-checked here; a value such as 29, 100 or -1 is accepted and later
     * resolves to the default w6.j call.
     */
    public NoArgTask2(int kind) { this.kind = kind; }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: return bo.app.rc.x();
            case 1: return bo.app.rd.a();
            case 2: return bo.app.sa.b();
            case 3: return bo.app.t1_2.a();
            case 4: return bo.app.tc.b();
            case 5: return bo.app.u_2.h();
            case 6: return bo.app.u_2.n();
            case 7: return bo.app.u_2.m();
            case 8: return bo.app.u1_2.a();
            case 9: return bo.app.u3_2.a();
            case 10: return bo.app.u3_2.b();
            case 11: return bo.app.u4_2.a();
            // ub has six entries at kinds 12 to 17 and w1 has five at 19 to 23, and neither group
            // is in letter order, e.g. kind 13 calls ub.d while kind 17 calls ub.b.
            case 12: return bo.app.ub.j();
            case 13: return bo.app.ub.d();
            case 14: return bo.app.ub.h();
            case 15: return bo.app.ub.e();
            case 16: return bo.app.ub.f();
            case 17: return bo.app.ub.b();
            case 18: return bo.app.v1_2.a();
            case 19: return bo.app.w1.c();
            case 20: return bo.app.w1.m();
            case 21: return bo.app.w1.j();
            case 22: return bo.app.w1.e();
            case 23: return bo.app.w1.b();
            case 24: return bo.app.w3_2.a();
            case 25: return bo.app.w6.c();
            case 26: return bo.app.w6.d();
            case 27: return bo.app.w6.b();
            case 28: return bo.app.w6.e();
            default: return bo.app.w6.j();
        }
    }
}
