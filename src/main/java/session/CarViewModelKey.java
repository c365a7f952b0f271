/*
 * Returns the car view model name as a key, throwing through Dagger Preconditions if null.
 */
package session;

import dagger.internal.Preconditions;
import inject.ViewModelNameProvider;

public final class CarViewModelKey implements ViewModelNameProvider {
  public static String key() {
    return Preconditions.checkNotNullFromProvides(CarViewModelName.name());
  }
}
