package app.deferred;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various Braze methods
 * using a given object and {@code boolean}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeBooleanCall implements Function0 {

  public final int type;
  public final Object release;
  public final boolean visible;

  public DeferredBrazeBooleanCall(boolean enabled, int type, Object release) {
    this.type = type;
    this.release = release;
    this.visible = enabled;
  }

  @Override
  public final Object invoke() {
    // Types 0 and 1 cast release to Braze and throw ClassCastException for any other object; every
    // other type passes release uncast.
    switch (type) {
      case 0:
        return Braze.D2((Braze) release, visible);
      case 1:
        return Braze.Y0((Braze) release, visible);
      default:
        return bo.app.b_2.b(release, visible);
    }
  }
}
