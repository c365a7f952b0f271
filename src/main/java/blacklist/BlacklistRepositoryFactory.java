package blacklist;

import android.content.res.Resources;

import u9.BlacklistRepositoryImpl;
import v9.BlacklistRepository;

public final class BlacklistRepositoryFactory {
  /**
   * Returns a fresh BlacklistRepository on every call; its ApiService is set afterwards by member
   * injection.
   */
  public static BlacklistRepository newInstance(Resources resources) {
    // The implementation reads the blacklist through ServerApi; it needs no resources.
    return new BlacklistRepositoryImpl();
  }
}
