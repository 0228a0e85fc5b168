package app.deferred;

import android.app.Activity;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link Activity}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredActivityCall implements Function0 {

  public final int type;
  public final Activity release;
  public final Braze braze;

  public DeferredActivityCall(Activity release, Braze braze, int type) {
    this.type = type;
    this.release = release;
    this.braze = braze;
  }

  @Override
  public final Object invoke() {
    // Type 0 runs y0 and any other value runs a. The activity is passed before the Braze instance
    // in both calls.
    switch (type) {
      case 0:
        return Braze.y0(release, braze);
      default:
        return Braze.a(release, braze);
    }
  }
}
