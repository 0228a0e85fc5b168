package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods. No
 * arguments are passed into the invoked calls. This class differs from {@link DeferredBrazeNoArgCall}
 * in that most of the invoked methods are calls to the companion object of the {@link Braze} class,
 * rather than methods of the class itself.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeCompanionCall implements Function0 {

  /**
   * Fixed at construction, so each instance always makes one and the same call.
   */
  public final int type;

  public DeferredBrazeCompanionCall(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke() {
    // Cases 0 to 6 call static Braze methods, and from 7 on they call Braze.Companion. Every value
    // outside 0 to 28 runs Companion.F, so unknown indexes are not rejected here.
    switch (type) {
      case 0:
        return Braze.w2();
      case 1:
        return Braze.e0();
      case 2:
        return Braze.x1();
      case 3:
        return Braze.n();
      case 4:
        return Braze.s2();
      case 5:
        return Braze.i0();
      case 6:
        return Braze.w0();
      case 7:
        return Braze.Companion.o();
      case 8:
        return Braze.Companion.r();
      case 9:
        return Braze.Companion.g();
      case 10:
        return Braze.Companion.j();
      case 11:
        return Braze.Companion.d();
      case 12:
        return Braze.Companion.q();
      case 13:
        return Braze.Companion.k();
      case 14:
        return Braze.Companion.z();
      case 15:
        return Braze.Companion.C();
      case 16:
        return Braze.Companion.p();
      case 17:
        return Braze.Companion.l();
      case 18:
        return Braze.Companion.a();
      case 19:
        return Braze.Companion.n();
      case 20:
        return Braze.Companion.e();
      case 21:
        return Braze.Companion.x();
      case 22:
        return Braze.Companion.s();
      case 23:
        return Braze.Companion.i();
      case 24:
        return Braze.Companion.m();
      case 25:
        return Braze.Companion.h();
      case 26:
        return Braze.Companion.y();
      case 27:
        return Braze.Companion.v();
      case 28:
        return Braze.Companion.D();
      default:
        return Braze.Companion.F();
    }
  }
}
