package decorate;

import javax.inject.Provider;

public final class DecorateInfoFactory implements Provider<DecorateInfo> {
  @Override
  public DecorateInfo get() {
    return newInstance();
  }

  /** A fresh DecorateInfo on every call; its members are injected afterwards. */
  public static DecorateInfo newInstance() {
    return new DecorateInfo();
  }
}
