package music;

import javax.inject.Provider;

public final class BaseRepositoryFactory implements Provider<BaseRepository> {
  @Override
  public BaseRepository get() {
    return newInstance();
  }

  /** Returns a fresh BaseRepository on every call; its ApiService is set afterwards by member injection. */
  public static BaseRepository newInstance() {
    return new BaseRepository();
  }
}
