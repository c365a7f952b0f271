package app.pay;

/** Receives the obfuscated account and profile ids the store attaches to a purchase, for checking it. */
public interface PayAccountCallback {
    void setAccountInfo(String obfuscatedAccountId, String obfuscatedProfileId);
}
