package httperror;

/** A service call that the server answered with an HTTP error status. */
public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(retrofit2.HttpException cause) {
        super(cause.getMessage(), cause);
        this.code = cause.code();
    }

    public int getCode() {
        return code;
    }
}
