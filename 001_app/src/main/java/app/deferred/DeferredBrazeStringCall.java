package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link Braze} instance and {@link String}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeStringCall implements Function0 {

  public final int type;
  public final Braze braze;
  public final String name;

  /**
   * Both constructors set the same fields, and only the parameter order differs, so callers may
   * pass braze and name either way round.
   */
  public DeferredBrazeStringCall(Braze braze, String name, int type) {
    this.type = type;
    this.braze = braze;
    this.name = name;
  }

  public DeferredBrazeStringCall(String name, Braze braze, int type) {
    this.type = type;
    this.name = name;
    this.braze = braze;
  }

  @Override
  public final Object invoke() {
    // Types 0 to 5 pick a specific call; any other value, including a negative one, falls through
    // to g0.
    switch (type) {
      case 0:
        return Braze.d0(braze, name);
      case 1:
        return Braze.n2(braze, name);
      case 2:
        return Braze.A1(braze, name);
      case 3:
        return Braze.D0(braze, name);
      case 4:
        return Braze.r2(braze, name);
      case 5:
        return Braze.s1(braze, name);
      default:
        return Braze.g0(braze, name);
    }
  }
}
