package exception;

/**
 * Thrown when the server answered but its reply is empty, malformed or reports a failure.
 */
public class DataException extends Exception {

    public DataException() {
        super("invalid data");
    }

    public DataException(String message) {
        super(message);
    }
}
