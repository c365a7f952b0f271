package pribetec;

import app.pribetec.PribeTecPoster;

public final class PribeTecPosterFactory {
  /**
   * Returns a fresh PribeTecPoster on every call; its ApiService is injected afterwards.
   */
  public static PribeTecPoster newInstance() {
    return new PribeTecPoster();
  }
}
