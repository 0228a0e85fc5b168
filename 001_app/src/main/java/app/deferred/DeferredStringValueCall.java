package app.deferred;

import com.braze.Braze;
import com.braze.BrazeUser;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} or
 * {@link BrazeUser} methods using a given {@link String}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 * @see BrazeUser
 */
public final class DeferredStringValueCall implements Function0 {

  /**
   * Picks the callee: 0 to 9 reach Braze, and 10 upward reach BrazeUser.
   */
  public final int type;
  public final String value;

  public DeferredStringValueCall(String value, int type) {
    this.type = type;
    this.value = value;
  }

  @Override
  public final Object invoke() {
    // Moving a case across the split at 10 changes which class receives the string. Values above
    // 28 or below 0 all run BrazeUser.N, which gets value unchanged, null included.
    switch (type) {
      case 0:
        return Braze.G(value);
      case 1:
        return Braze.w1(value);
      case 2:
        return Braze.z0(value);
      case 3:
        return Braze.F(value);
      case 4:
        return Braze.j2(value);
      case 5:
        return Braze.M0(value);
      case 6:
        return Braze.T1(value);
      case 7:
        return Braze.C2(value);
      case 8:
        return Braze.e2(value);
      case 9:
        return Braze.R(value);
      case 10:
        return BrazeUser.Y(value);
      case 11:
        return BrazeUser.d(value);
      case 12:
        return BrazeUser.f(value);
      case 13:
        return BrazeUser.K(value);
      case 14:
        return BrazeUser.X(value);
      case 15:
        return BrazeUser.c(value);
      case 16:
        return BrazeUser.p(value);
      case 17:
        return BrazeUser.n(value);
      case 18:
        return BrazeUser.m(value);
      case 19:
        return BrazeUser.F(value);
      case 20:
        return BrazeUser.O(value);
      case 21:
        return BrazeUser.B(value);
      case 22:
        return BrazeUser.b(value);
      case 23:
        return BrazeUser.a0(value);
      case 24:
        return BrazeUser.Q(value);
      case 25:
        return BrazeUser.U(value);
      case 26:
        return BrazeUser.D(value);
      case 27:
        return BrazeUser.v(value);
      case 28:
        return BrazeUser.b0(value);
      default:
        return BrazeUser.N(value);
    }
  }
}
