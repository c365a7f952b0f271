package session;

import check.NullChecks;
import inject.ViewModelNameProvider;

public final class CarViewModelKey implements ViewModelNameProvider {
  /**
   * Always yields the same constant that CarViewModelName.name() returns.
   */
  public static String key() {
    return NullChecks.checkNotNull(CarViewModelName.name());
  }
}
