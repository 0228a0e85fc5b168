package app.deferred;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.braze.configuration.RuntimeAppConfigurationProvider;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various methods using a given
 * {@link BrazeConfig}; the {@link #type} index selects the method.
 */
public final class DeferredConfigCall implements Function0 {

  public final int type;
  public final BrazeConfig config;

  public DeferredConfigCall(BrazeConfig config, int type) {
    this.type = type;
    this.config = config;
  }

  @Override
  public final Object invoke() {
    // 0 calls Braze.S, 1 calls the companion's B, and any other value calls
    // RuntimeAppConfigurationProvider.a; all receive the same config.
    switch (type) {
      case 0:
        return Braze.S(config);
      case 1:
        return Braze.Companion.B(config);
      default:
        return RuntimeAppConfigurationProvider.a(config);
    }
  }
}
