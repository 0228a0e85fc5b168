package app.deferred;

import com.braze.BrazeActivityLifecycleCallbackListener;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of two
 * {@link BrazeActivityLifecycleCallbackListener} methods using a given listener.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 */
public final class DeferredLifecycleCallbackCall implements Function0 {

  public final int type;
  public final BrazeActivityLifecycleCallbackListener listener;

  public DeferredLifecycleCallbackCall(
      BrazeActivityLifecycleCallbackListener listener, int type) {

    this.type = type;
    this.listener = listener;
  }

  @Override
  public final Object invoke() {
    // Type 0 calls i and every other value calls j. Both receive the listener given at
    // construction, passed on without a null check.
    switch (this.type) {
      case 0:
        return BrazeActivityLifecycleCallbackListener.i(listener);
      default:
        return BrazeActivityLifecycleCallbackListener.j(listener);
    }
  }
}
