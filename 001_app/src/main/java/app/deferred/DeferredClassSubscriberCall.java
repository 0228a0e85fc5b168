package app.deferred;

import com.braze.Braze;
import com.braze.events.IEventSubscriber;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a {@link Class}, instance of {@link IEventSubscriber}, and a boolean value.
 *
 * <p>The specific method to be called is determined by the {@link #methodType} index.
 *
 * @see Braze
 */
public final class DeferredClassSubscriberCall implements Function0 {

  /**
   * Named methodType because the field type holds the Class argument.
   */
  public final int methodType;
  public final Class type;
  public final IEventSubscriber subscriber;
  public final boolean addDefaultPublishers;

  public DeferredClassSubscriberCall(
      Class type,
      IEventSubscriber subscriber,
      boolean addDefaultPublishers,
      int methodType) {

    this.methodType = methodType;
    this.type = type;
    this.subscriber = subscriber;
    this.addDefaultPublishers = addDefaultPublishers;
  }

  @Override
  public final Object invoke() {
    // Type 0 runs c and any other value runs v1; both receive the class, the subscriber and the
    // flag in construction order.
    switch(this.methodType) {
      case 0:
        return Braze.c(type, subscriber, addDefaultPublishers);
      default:
        return Braze.v1(type, subscriber, addDefaultPublishers);
    }
  }
}
