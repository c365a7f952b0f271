package bind;

/** An account and password that a user signed in with, to be bound to that user. */
public class BindRequest {
    public final String userId;
    public final String account;
    public final String password;

    public BindRequest(String userId, String account, String password) {
        this.userId = userId;
        this.account = account;
        this.password = password;
    }
}
