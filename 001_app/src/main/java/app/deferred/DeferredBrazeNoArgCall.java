package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods. No
 * arguments are passed into the invoked calls.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */

public final class DeferredBrazeNoArgCall implements Function0 {

  /**
   * Stored once and never changed, so each instance makes the same call every time it is invoked.
   */
  public final int type;

  public DeferredBrazeNoArgCall(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke() {
    // Cases 0 to 28 are explicit; every other int, including negative values, runs f. Renumbering
    // cases would silently redirect callers that pass fixed indexes.
    switch(type) {
      case 0:
        return Braze.x2();
      case 1:
        return Braze.N0();
      case 2:
        return Braze.z();
      case 3:
        return Braze.p0();
      case 4:
        return Braze.d1();
      case 5:
        return Braze.O1();
      case 6:
        return Braze.V();
      case 7:
        return Braze.G0();
      case 8:
        return Braze.y1();
      case 9:
        return Braze.i1();
      case 10:
        return Braze.p();
      case 11:
        return Braze.c0();
      case 12:
        return Braze.v2();
      case 13:
        return Braze.J();
      case 14:
        return Braze.z1();
      case 15:
        return Braze.q1();
      case 16:
        return Braze.v();
      case 17:
        return Braze.R0();
      case 18:
        return Braze.l0();
      case 19:
        return Braze.N1();
      case 20:
        return Braze.U1();
      case 21:
        return Braze.j();
      case 22:
        return Braze.f0();
      case 23:
        return Braze.D1();
      case 24:
        return Braze.p1();
      case 25:
        return Braze.m0();
      case 26:
        return Braze.a2();
      case 27:
        return Braze.u1();
      case 28:
        return Braze.f1();
      default:
        return Braze.f();
    }
  }
}
