package app.deferred;

import com.braze.Braze;

import java.io.File;
import java.io.FilenameFilter;

/**
 * An implementation of the {@link FilenameFilter} that delegates the decision to the
 * {@link Braze} companion object.
 */
public final class BrazeFilenameFilter implements FilenameFilter {

  public BrazeFilenameFilter() {
  }

  /**
   * The decision is delegated entirely, and this class holds no state.
   */
  @Override
  public final boolean accept(File dir, String filename) {
    return Braze.Companion.w(dir, filename);
  }

}
