package session;

import javax.inject.Provider;

public final class CarRepositoryFactory implements Provider<CarRepository> {
  @Override
  public CarRepository get() {
    return newInstance();
  }

  /**
   * Returns a fresh CarRepository on every call; its members are injected afterwards.
   */
  public static CarRepository newInstance() {
    return new CarRepository();
  }
}
