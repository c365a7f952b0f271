package decorate;

public final class DecorateInfoFactory implements jl.a_2<DecorateInfo> {
  @Override
  public DecorateInfo get() {
    return newInstance();
  }

  /** Returns a fresh DecorateInfo on every call; its ApiService is set afterwards by member injection. */
  public static DecorateInfo newInstance() {
    return new DecorateInfo();
  }
}
