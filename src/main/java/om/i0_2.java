package om;

import okhttp3.WebSocket;

/** OkHttp's WebSocket under the short name its callers use. */
public final class i0_2 {
    private final WebSocket socket;

    i0_2(WebSocket socket) {
        this.socket = socket;
    }

    /** send(text) */
    public boolean a(String text) {
        return socket.send(text);
    }

    /** send(bytes) */
    public boolean c(okio.ByteString bytes) {
        return socket.send(bytes);
    }

    /** close */
    public boolean d(int code, String reason) {
        return socket.close(code, reason);
    }
}
