package app.deferred;

import com.braze.Braze;
import com.braze.BrazeUser;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various methods using two given
 * dobules.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 * @see BrazeUser
 */
public final class DeferredDoubleCall implements Function0 {

  public final int type;
  public final double latitude;
  public final double longitude;

  public DeferredDoubleCall(int type, double latitude, double longitude) {
    this.type = type;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public final Object invoke() {
    // 0 and 1 go to Braze and anything else goes to BrazeUser.h. The doubles are not checked, so
    // NaN or any other value reaches the callee unchanged.
    switch (type) {
      case 0:
        return Braze.r0(latitude, longitude);
      case 1:
        return Braze.c2(latitude, longitude);
      default:
        return BrazeUser.h(latitude, longitude);
    }
  }
}
