// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** One reply of the backend's replacement: status, content type and body. */
public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return status(200, text);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply xml(String xml) {
        return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(Object json) {
        return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The app's letter-keyed reply: {"o": code, "m": message, "data": data} (data left out when null). */
    public static Reply result(int code, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("o", code);
            json.put("m", message == null ? "" : message);
            if (data != null) {
                json.put("data", data);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json(json);
    }

    public static Reply ok(Object data) {
        return result(0, "ok", data);
    }

    public static Reply fail(int code, String message) {
        return result(code, message, null);
    }
}
