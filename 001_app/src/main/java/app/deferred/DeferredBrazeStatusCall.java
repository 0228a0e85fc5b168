package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods.
 * No arguments are passed into the invoked calls.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeStatusCall implements Function0 {

  /**
   * This selector is final, so an instance repeats the same call each time it is invoked.
   */
  public final int type;

  public DeferredBrazeStatusCall(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke() {
    // Explicit cases cover 0 to 28; any other value, negative or larger, falls through to e1. Keep
    // the existing numbers stable, because callers pass them as plain ints.
    switch (type) {
      case 0:
        return Braze.b2();
      case 1:
        return Braze.x0();
      case 2:
        return Braze.U();
      case 3:
        return Braze.s0();
      case 4:
        return Braze.Y1();
      case 5:
        return Braze.k2();
      case 6:
        return Braze.i();
      case 7:
        return Braze.H2();
      case 8:
        return Braze.S0();
      case 9:
        return Braze.u();
      case 10:
        return Braze.c1();
      case 11:
        return Braze.I();
      case 12:
        return Braze.H0();
      case 13:
        return Braze.y2();
      case 14:
        return Braze.w();
      case 15:
        return Braze.L1();
      case 16:
        return Braze.B0();
      case 17:
        return Braze.d();
      case 18:
        return Braze.l2();
      case 19:
        return Braze.b0();
      case 20:
        return Braze.g();
      case 21:
        return Braze.t2();
      case 22:
        return Braze.M1();
      case 23:
        return Braze.B2();
      case 24:
        return Braze.t0();
      case 25:
        return Braze.b1();
      case 26:
        return Braze.F2();
      case 27:
        return Braze.G2();
      case 28:
        return Braze.k0();
      default:
        return Braze.e1();
    }
  }
}
