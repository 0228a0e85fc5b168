/*
 * Carries only a kind number; each invoke runs the zero-argument static method mapped to it and
 * returns the result, with nothing cached between calls.
 */
package app.dispatch3;

import bo.app.md;
import bo.app.me;
import bo.app.n1_2;
import bo.app.ne;
import bo.app.oe;
import bo.app.p1;
import bo.app.p5_2;
import bo.app.pb;

import kotlin.jvm.functions.Function0;

/** Defers one of several static calls that take no arguments, picked by kind. */
public final class NoArgTask0 implements Function0 {
    /**
     * Fixed for the life of the task, so one instance always runs the same call.
     */
    public final int kind;

    public NoArgTask0(int kind) { this.kind = kind; }

    /**
     * Case numbers do not follow method-name order (ne.m is 5, ne.k is 6), so a kind value cannot
     * be inferred from a method name; renumbering would send existing kind values to different
     * calls.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return md.c();
            case 1: return me.a();
            case 2: return me.b();
            case 3: return n1_2.a();
            case 4: return n1_2.b();
            case 5: return ne.m();
            case 6: return ne.k();
            case 7: return ne.d();
            case 8: return ne.e();
            case 9: return ne.f();
            case 10: return ne.i();
            case 11: return oe.a();
            case 12: return oe.b();
            case 13: return oe.c();
            case 14: return oe.d();
            case 15: return oe.e();
            case 16: return oe.f();
            case 17: return p1.d();
            case 18: return p1.h();
            case 19: return p1.i();
            case 20: return p1.j();
            case 21: return p1.k();
            case 22: return p1.l();
            case 23: return p1.g();
            case 24: return p5_2.a();
            case 25: return p5_2.d();
            case 26: return p5_2.b();
            case 27: return p5_2.c();
            case 28: return p5_2.e();
            default: return pb.a();
        }
    }
}
