/*
 * Wraps one no-argument static call as a Kotlin Function0 so it can be run later through invoke().
 * The constructor fixes an int index, and each invoke() uses it to pick a call on the Braze
 * companion, BrazeActivityLifecycleCallbackListener, BrazeBootReceiver, BrazeUser,
 * BrazeConfig.Builder or BrazeConfigurationProvider, then returns that call's result unchanged.
 */
package app.deferred;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.BrazeBootReceiver;
import com.braze.BrazeUser;
import com.braze.configuration.BrazeConfig;
import com.braze.configuration.BrazeConfigurationProvider;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various static Braze methods.
 * No arguments are passed into the invoked calls.
 *
 * <p>The specific method to be called is determined by the {@link #type} index.
 */
public final class DeferredSingletonCall implements Function0 {

  /**
   * Set once in the constructor and final, so every invoke() on one instance takes the same
   * branch.
   */
  public final int type;

  public DeferredSingletonCall(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke() {
    // Each index maps to exactly one call. For example, 6 reaches BrazeUser.E() and 25 reaches
    // BrazeConfig.Builder.a().
    switch(this.type) {
      case 0:
        return Braze.Companion.t();
      case 1:
        return Braze.Companion.f();
      case 2:
        return Braze.Companion.E();
      case 3:
        return BrazeActivityLifecycleCallbackListener.g();
      case 4:
        return BrazeActivityLifecycleCallbackListener.h();
      case 5:
        return BrazeBootReceiver.a();
      case 6:
        return BrazeUser.E();
      case 7:
        return BrazeUser.M();
      case 8:
        return BrazeUser.q();
      case 9:
        return BrazeUser.d0();
      case 10:
        return BrazeUser.S();
      case 11:
        return BrazeUser.t();
      case 12:
        return BrazeUser.y();
      case 13:
        return BrazeUser.z();
      case 14:
        return BrazeUser.u();
      case 15:
        return BrazeUser.a();
      case 16:
        return BrazeUser.w();
      case 17:
        return BrazeUser.r();
      case 18:
        return BrazeUser.e();
      case 19:
        return BrazeUser.k();
      case 20:
        return BrazeUser.T();
      case 21:
        return BrazeUser.W();
      case 22:
        return BrazeUser.c0();
      case 23:
        return BrazeUser.G();
      case 24:
        return BrazeUser.V();
      case 25:
        return BrazeConfig.Builder.a();
      case 26:
        return BrazeConfig.Builder.c();
      case 27:
        return BrazeConfig.Builder.d();
      case 28:
        return BrazeConfig.Builder.e();
      // Any index outside 0 to 28, such as 29, 100 or -1, lands here and calls
      // BrazeConfigurationProvider.p().
      default:
        return BrazeConfigurationProvider.p();
    }
  }
}
