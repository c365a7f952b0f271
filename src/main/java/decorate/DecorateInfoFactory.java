package decorate;

public final class DecorateInfoFactory implements jl.a_2<DecorateInfo> {
  @Override
  public DecorateInfo get() {
    return newInstance();
  }

  /** A fresh DecorateInfo on every call; its members are injected afterwards. */
  public static DecorateInfo newInstance() {
    return new DecorateInfo();
  }
}
