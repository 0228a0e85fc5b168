package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link Braze} instance.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeCall implements Function0 {

  public final int type;
  public final Braze release;

  public DeferredBrazeCall(Braze release, int type) {
    this.type = type;
    this.release = release;
  }

  @Override
  public final Object invoke() {
    // Types 0 to 11 each map to one call, and any other value runs h2. Callers pass these numbers
    // as plain ints, so reordering cases changes which call they make.
    switch (type) {
      case 0:
        return Braze.q(release);
      case 1:
        return Braze.q0(release);
      case 2:
        return Braze.r1(release);
      case 3:
        return Braze.v0(release);
      case 4:
        return Braze.K0(release);
      case 5:
        return Braze.E1(release);
      case 6:
        return Braze.Y(release);
      case 7:
        return Braze.h(release);
      case 8:
        return Braze.W(release);
      case 9:
        return Braze.J0(release);
      case 10:
        return Braze.K(release);
      case 11:
        return Braze.P(release);
      default:
        return Braze.h2(release);
    }
  }
}
