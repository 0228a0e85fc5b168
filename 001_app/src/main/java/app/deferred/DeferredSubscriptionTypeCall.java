package app.deferred;

import com.braze.BrazeUser;
import com.braze.enums.NotificationSubscriptionType;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of two {@link BrazeUser} methods
 * using a given {@link NotificationSubscriptionType}; the {@link #code} index selects the method.
 */
public final class DeferredSubscriptionTypeCall implements Function0 {

  /**
   * Named code because the field type holds the subscription type enum.
   */
  public final int code;
  public final NotificationSubscriptionType type;

  public DeferredSubscriptionTypeCall(NotificationSubscriptionType type, int code) {
    this.code = code;
    this.type = type;
  }

  @Override
  public final Object invoke() {
    // Code 0 runs L; any other code, negative included, runs J.
    switch (code) {
      case 0:
        return BrazeUser.L(type);
      default:
        return BrazeUser.J(type);
    }
  }
}
