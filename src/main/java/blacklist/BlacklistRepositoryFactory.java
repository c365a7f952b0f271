package blacklist;

import android.content.res.Resources;

import v9.BlacklistRepository;

public final class BlacklistRepositoryFactory implements jl.a_2 {
  /**
   * Returns a fresh BlacklistRepository on every call; its ApiService is set afterwards by member
   * injection.
   */
  public static BlacklistRepository newInstance(Resources resources) {
    return new BlacklistRepository(resources);
  }
}
