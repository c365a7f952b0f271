package event;

public final class LiveRepositoryProvider implements jl.a_2<LiveRepository> {
  @Override
  public LiveRepository get() {
    return newInstance();
  }

  /** Returns a fresh LiveRepository on every call; its ApiService is set afterwards by member injection. */
  public static LiveRepository newInstance() {
    return new LiveRepository();
  }
}
