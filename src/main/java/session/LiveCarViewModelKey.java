/*
 * Returns the live car view model name as a key, throwing if it is null.
 */
package session;

import dagger.internal.Preconditions;
import inject.ViewModelNameProvider;

public final class LiveCarViewModelKey implements ViewModelNameProvider {
  public static String key() {
    return Preconditions.checkNotNullFromProvides(LiveCarViewModelName.name());
  }
}
