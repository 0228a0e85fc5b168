package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using two given {@link String}s.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeStringPairCall implements Function0 {

  public final int type;
  public final Braze release;
  public final String name;
  public final String value;

  /**
   * Fixes type to 0, so an instance built this way always invokes O0.
   */
  public DeferredBrazeStringPairCall(Braze release, String name, String value) {
    this.type = 0;
    this.release = release;
    this.name = name;
    this.value = value;
  }

  public DeferredBrazeStringPairCall(String name, Braze release, String value, int type) {
    this.type = type;
    this.name = name;
    this.release = release;
    this.value = value;
  }

  /**
   * Fixes type to 2, so this form always invokes A; the explicit-type constructor covers the other
   * indexes.
   */
  public DeferredBrazeStringPairCall(String name, String value, Braze release) {
    this.type = 2;
    this.name = name;
    this.value = value;
    this.release = release;
  }

  @Override
  public final Object invoke() {
    // Values above 2, or negative ones, reach E0.
    switch (type) {
      case 0:
        return Braze.O0(release, name, value);
      case 1:
        return Braze.Q1(release, name, value);
      case 2:
        return Braze.A(release, name, value);
      default:
        return Braze.E0(release, name, value);
    }
  }
}
