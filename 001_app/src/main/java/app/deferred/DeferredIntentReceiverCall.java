package app.deferred;

import android.content.Intent;

import com.braze.Braze;
import com.braze.BrazeBootReceiver;
import com.braze.BrazeFlushPushDeliveryReceiver;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze},
 * {@link BrazeBootReceiver} or {@link BrazeFlushPushDeliveryReceiver} methods using a given
 * {@link Intent}.
 *
 * <p>The specific method to be called is determined by the {@link #type} index; the same
 * {@link Intent} gets passed to whichever method is called.
 *
 * @see Braze
 * @see BrazeBootReceiver
 */
public final class DeferredIntentReceiverCall implements Function0 {

  public final int type;
  public final Intent intent;

  public DeferredIntentReceiverCall(Intent intent, int type) {
    this.type = type;
    this.intent = intent;
  }

  @Override
  public final Object invoke() {
    // 0 goes to Braze.E2, 1 and 2 go to BrazeBootReceiver, and any other value goes to
    // BrazeFlushPushDeliveryReceiver.a. Each receives the same stored intent.
    switch (type) {
      case 0:
        return Braze.E2(intent);
      case 1:
        return BrazeBootReceiver.c(intent);
      case 2:
        return BrazeBootReceiver.b(intent);
      default:
        return BrazeFlushPushDeliveryReceiver.a(intent);
    }
  }
}
