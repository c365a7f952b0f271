package jalnorix;

import app.jalnorix.JalnoRixQaRepository;

public final class JalnoRixRepositoryFactory {
  /**
   * Returns a fresh JalnoRixQaRepository on every call; its members are injected afterwards.
   */
  public static JalnoRixQaRepository newInstance() {
    return new JalnoRixQaRepository();
  }
}
