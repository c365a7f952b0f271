package event;

import javax.inject.Provider;

public final class LiveRepositoryProvider implements Provider<LiveRepository> {
  @Override
  public LiveRepository get() {
    return newInstance();
  }

  /** Returns a fresh LiveRepository on every call; its ApiService is set afterwards by member injection. */
  public static LiveRepository newInstance() {
    return new LiveRepository();
  }
}
