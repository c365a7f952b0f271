package session;

public final class CarRepositoryFactory implements jl.a_2<CarRepository> {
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
