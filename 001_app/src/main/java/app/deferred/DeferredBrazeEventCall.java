package app.deferred;

import com.braze.Braze;
import com.braze.events.InAppMessageEvent;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link Braze} instance and {@link InAppMessageEvent}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredBrazeEventCall implements Function0 {

  public final int type;
  public final Braze release;
  public final InAppMessageEvent event;

  public DeferredBrazeEventCall(Braze release, InAppMessageEvent event, int type) {
    this.type = type;
    this.release = release;
    this.event = event;
  }

  @Override
  public final Object invoke() {
    // Type 0 runs T and any other type runs a1. Both take the Braze instance first and the event
    // second.
    switch(type) {
      case 0:
        return Braze.T(release, event);
      default:
        return Braze.a1(release, event);
    }
  }
}
