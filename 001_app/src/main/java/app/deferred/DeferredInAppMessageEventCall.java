package app.deferred;

import com.braze.Braze;
import com.braze.events.InAppMessageEvent;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link InAppMessageEvent}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredInAppMessageEventCall implements Function0 {

  public final int type;
  public final InAppMessageEvent event;

  public DeferredInAppMessageEventCall(InAppMessageEvent event, int type) {
    this.type = type;
    this.event = event;
  }

  @Override
  public final Object invoke() {
    // Type 0 runs f2 and every other value runs C0. The event is passed on as stored, with no null
    // check here.
    switch (type) {
      case 0:
        return Braze.f2(event);
      default:
        return Braze.C0(event);
    }
  }
}
