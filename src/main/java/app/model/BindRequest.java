package app.model;

/**
 * A login account to bind to a user id: the account (phone, mail or id) and the secret that goes
 * with it (the password, or the nickname for a phone registration).
 */
public class BindRequest {
    private final String userId;
    private final String account;
    private final String secret;

    public BindRequest(String userId, String account, String secret) {
        this.userId = userId;
        this.account = account;
        this.secret = secret;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getSecret() {
        return secret;
    }
}
