package blacklist;

import android.content.res.Resources;

import repository.BlacklistRepository;

public final class BlacklistRepositoryFactory {
  /**
   * Returns a fresh BlacklistRepository on every call; its ApiService is set afterwards by member
   * injection.
   */
  public static BlacklistRepository newInstance(Resources resources) {
    return new BlacklistRepository(resources);
  }
}
