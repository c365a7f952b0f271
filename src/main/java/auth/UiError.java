package auth;

/**
 * The QQ SDK's UiError as WebShareActivity reads it; the SDK stand-in hands it over as ak.e_2.
 */
public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(ak.e_2 error) {
        this.errorCode = error.a;
        this.errorMessage = error.b;
        this.errorDetail = error.c;
    }
}
