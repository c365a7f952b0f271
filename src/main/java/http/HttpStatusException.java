package http;

import java.io.IOException;

/**
 * A reply whose HTTP status is not 2xx.
 */
public class HttpStatusException extends IOException {
    private final int code;

    public HttpStatusException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }
}
