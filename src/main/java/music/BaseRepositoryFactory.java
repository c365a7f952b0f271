package music;

public final class BaseRepositoryFactory implements jl.a_2<BaseRepository> {
  @Override
  public BaseRepository get() {
    return newInstance();
  }

  /** Returns a fresh BaseRepository on every call; its ApiService is set afterwards by member injection. */
  public static BaseRepository newInstance() {
    return new BaseRepository();
  }
}
