package exception;

/**
 * Thrown when a request cannot reach the server: no network, or the connection failed.
 */
public class NetworkException extends Exception {

    public NetworkException() {
        super("network unavailable");
    }

    public NetworkException(String message) {
        super(message);
    }
}
