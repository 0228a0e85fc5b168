package app.deferred;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;

import kotlin.jvm.functions.Function0;

/**
 * An implementation of the Function0 interface that calls one of various {@link Braze} methods
 * using a name, a {@link Braze} instance and two further values.
 *
 * <p>The specific method to be called is determined by the {@link #type} index, which also
 * decides whether the two values are treated as {@link String}s or {@link BrazeProperties}.
 *
 * @see Braze
 */
public final class DeferredBrazePropertiesCall implements Function0 {

  public final int type;
  public final String name;
  public final Braze release;
  public final Object properties;
  public final Object value;

  public DeferredBrazePropertiesCall(
      String name,
      Braze release,
      Object properties,
      Object value,
      int type) {

    this.type = type;
    this.name = name;
    this.release = release;
    this.properties = properties;
    this.value = value;
  }

  @Override
  public final Object invoke() {
    // The casts depend on type: 0 needs both values to be String, and anything else needs
    // BrazeProperties. A mismatch throws ClassCastException only when invoked, not at
    // construction; null passes either cast.
    switch (type) {
      case 0:
        return Braze.l(name, release, (String) properties, (String) value);
      default:
        return Braze.K1(name, release, (BrazeProperties) properties, (BrazeProperties) value);
    }
  }
}
