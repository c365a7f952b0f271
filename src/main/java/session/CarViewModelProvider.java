/*
 * Its create method builds a fresh CarRepository on every call.
 */
package session;

import inject.ViewModelNameProvider;

public final class CarViewModelProvider implements ViewModelNameProvider {
  public static CarRepository create() {
    return new CarRepository();
  }
}
