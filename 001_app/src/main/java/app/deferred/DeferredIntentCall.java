package app.deferred;

import android.content.Intent;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a given {@link Intent} and {@link Braze} instance.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 *
 * @see Braze
 */
public final class DeferredIntentCall implements Function0 {

  public final int type;
  public final Intent intent;
  public final Braze release;

  public DeferredIntentCall(Intent intent, Braze release, int type) {
    this.type = type;
    this.intent = intent;
    this.release = release;
  }

  @Override
  public final Object invoke() {
    // Type 0 runs G1 and every other value runs j1; both get the intent first and the Braze
    // instance second.
    switch (type) {
      case 0:
        return Braze.G1(intent, release);
      default:
        return Braze.j1(intent, release);
    }
  }
}
