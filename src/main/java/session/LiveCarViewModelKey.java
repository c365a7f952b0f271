package session;

import check.NullChecks;
import inject.ViewModelNameProvider;

public final class LiveCarViewModelKey implements ViewModelNameProvider {
  /**
   * Always yields the same constant that LiveCarViewModelName.name() returns.
   */
  public static String key() {
    return NullChecks.checkNotNull(LiveCarViewModelName.name());
  }
}
