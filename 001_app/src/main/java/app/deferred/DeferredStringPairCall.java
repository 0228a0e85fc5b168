package app.deferred;

import com.braze.Braze;
import com.braze.support.StringUtils;
import com.braze.support.WebContentUtils;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze},
 * {@link StringUtils} or {@link WebContentUtils} methods using two given {@link String}s.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see StringUtils
 * @see WebContentUtils
 */
public final class DeferredStringPairCall implements Function0 {

  public final int type;
  public final String left;
  public final String right;

  public DeferredStringPairCall(int type, String left, String right) {
    this.type = type;
    this.left = left;
    this.right = right;
  }

  @Override
  public final Object invoke() {
    // Indexes 0 to 3 go to Braze, 4 to StringUtils, and 5 and 6 to WebContentUtils; anything else
    // also reaches WebContentUtils, through c. Both strings are always passed in left, right
    // order.
    switch(type) {
      case 0:
        return Braze.W0(left, right);
      case 1:
        return Braze.g2(left, right);
      case 2:
        return Braze.S1(left, right);
      case 3:
        return Braze.l1(left, right);
      case 4:
        return StringUtils.b(left, right);
      case 5:
        return WebContentUtils.a(left, right);
      case 6:
        return WebContentUtils.e(left, right);
      default:
        return WebContentUtils.c(left, right);
    }
  }
}
