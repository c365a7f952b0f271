package om;

/** OkHttp's WebSocketListener under the short name its callers use; every event does nothing unless overridden. */
public abstract class j0_2 {
    /** onOpen */
    public void f(i0_2 webSocket, e0_2 response) {
    }

    /** onMessage(text) */
    public void e(i0_2 webSocket, String text) {
    }

    /** onClosing */
    public void b(i0_2 webSocket, int code, String reason) {
    }

    /** onClosed */
    public void a(i0_2 webSocket, int code, String reason) {
    }

    /** onFailure */
    public void c(i0_2 webSocket, Throwable t, e0_2 response) {
    }
}
