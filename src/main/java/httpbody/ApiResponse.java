package httpbody;

/** A reply body, read whole. */
public final class ApiResponse {
    private final byte[] bytes;

    public ApiResponse(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
