package app.deferred;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.enums.Channel;
import com.braze.images.DefaultBrazeImageLoader;
import com.braze.models.FeatureFlag;
import com.braze.support.BrazeImageUtils;
import com.braze.support.IntentUtils;
import com.braze.support.WebContentUtils;
import com.braze.ui.actions.UriAction;
import com.braze.ui.actions.brazeactions.BrazeActionParser;

import java.io.File;
import java.net.URL;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;

/**
 * An implementation of the Function0 interface that calls one of various methods using a
 * combination (mix) of the argument types.
 *
 * <p>The specific method to be called is determined by the {@link #type} index, which also
 * decides the types that {@link #release} and {@link #passed} are cast to.
 *
 * @see Braze
 */
public final class DeferredMixedCall implements Function0 {

  /**
   * Also fixes the runtime types expected in release and passed; see the casts in invoke.
   */
  public final int type;
  public final Object release;
  public final Object passed;

  /**
   * Both arguments are stored uncast, so a wrong type is only detected when invoke runs.
   */
  public DeferredMixedCall(Object release, int type, Object passed) {
    this.type = type;
    this.release = release;
    this.passed = passed;
  }

  @Override
  public final Object invoke() {
    // Each case casts both fields to its own types. A mismatch throws ClassCastException, while
    // null passes every cast. Any type above 10, or a negative one, is treated as a Channel and a
    // Uri.
    switch (type) {
      case 0:
        return Braze.L((Braze) release, (Context) passed);
      case 1:
        return BrazeUser.x((String) release, (JSONArray) passed);
      case 2:
        return DefaultBrazeImageLoader.b((String) release, (DefaultBrazeImageLoader) passed);
      case 3:
        return DefaultBrazeImageLoader.d((Map.Entry) release, (Uri) passed);
      case 4:
        return FeatureFlag.a((String) release, (FeatureFlag) passed);
      case 5:
        return BrazeImageUtils.t((URL) release, (BitmapFactory.Options) passed);
      case 6:
        return BrazeImageUtils.j((String) release, (Exception) passed);
      case 7:
        return BrazeImageUtils.b((Uri) release, (BitmapFactory.Options) passed);
      case 8:
        return IntentUtils.b((ComponentName) release, (Intent) passed);
      case 9:
        return WebContentUtils.j((File) release, (String) passed);
      case 10:
        return UriAction.g((Uri) release, (Bundle) passed);
      default:
        return BrazeActionParser.j((Channel) release, (Uri) passed);
    }
  }
}
