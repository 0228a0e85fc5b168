package app.deferred;

import com.braze.Braze;
import com.braze.models.IBrazeLocation;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link IBrazeLocation}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeLocationCall implements Function0 {

  public final int type;
  public final IBrazeLocation location;
  public final Braze release;

  public DeferredBrazeLocationCall(
    IBrazeLocation location,
    Braze release,
    int type) {
    this.type = type;
    this.location = location;
    this.release = release;
  }

  @Override
  public final Object invoke() {
    // Only type 0 selects n1; every other value, not just 1, selects A0. Both receive the location
    // before the Braze instance.
    switch (type) {
      case 0:
        return Braze.n1(location, release);
      default:
        return Braze.A0(location, release);
    }
  }
}
