// Stands in for the OkeLive SDK's message-system client (native library, not served).
package com.welrafen.okelive;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the OkeLive SDK's message-system client (native library, not served). Its wire
 * format is not known, so this one frames each packet as one kind byte and the payload:
 * 0 join (user id, 8 bytes) and its acknowledgement, 1 message data, 2 cache-update data,
 * 3 error (code, 4 bytes, then UTF-8 text), 4 leave. Outgoing frames wait in a queue until the
 * listener says it can send; callbacks run on the client's own thread, as the engine's do.
 */
public class KuroMsgCommandLive {
    public static final int ERROR_CLOSED = 1;
    public static final int ERROR_FAILED = 2;
    public static final int ERROR_NOT_JOINED = 3;

    private static final byte KIND_JOIN = 0;
    private static final byte KIND_MSG = 1;
    private static final byte KIND_UPDATE = 2;
    private static final byte KIND_ERROR = 3;
    private static final byte KIND_LEAVE = 4;
    private static final long SEND_RETRY_MILLIS = 50;

    private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "KuroMsgCommandLive");
        t.setDaemon(true);
        return t;
    });
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    private volatile KuroMsgCommandLiveListener listener;
    private volatile boolean connected;
    private volatile boolean released;
    private String url;
    private long userId;

    public void setListener(KuroMsgCommandLiveListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void joinWithUrl(String url, long userId) {
        run(() -> {
            this.url = url;
            this.userId = userId;
            connected = false;
            outgoing.clear();
            KuroMsgCommandLiveListener l = listener;
            if (l == null) return;
            l.KuroMsgCommandLiveConnection(url);
            outgoing.add(ByteBuffer.allocate(9).put(KIND_JOIN).putLong(userId).array());
            flush();
        });
    }

    public void sendMessageWithData(byte[] data) {
        byte[] frame = new byte[data.length + 1];
        frame[0] = KIND_MSG;
        System.arraycopy(data, 0, frame, 1, data.length);
        run(() -> {
            if (!connected) {
                error(ERROR_NOT_JOINED, "not joined");
                return;
            }
            outgoing.add(frame);
            flush();
        });
    }

    /** A frame that arrived on the app's connection. */
    public void onMessage(byte[] frame) {
        run(() -> {
            KuroMsgCommandLiveListener l = listener;
            if (l == null || frame == null || frame.length == 0) return;
            byte[] payload = Arrays.copyOfRange(frame, 1, frame.length);
            switch (frame[0]) {
                case KIND_JOIN:
                    if (!connected) {
                        connected = true;
                        l.kuroMsgCommandLiveJoinSuccess();
                    }
                    break;
                case KIND_MSG:
                    l.KuroMsgCommandLiveMsgData(payload, payload.length);
                    break;
                case KIND_UPDATE:
                    l.KuroMsgCommandLiveUpdateData(payload, payload.length);
                    break;
                case KIND_ERROR:
                    if (payload.length >= 4) {
                        ByteBuffer b = ByteBuffer.wrap(payload);
                        int code = b.getInt();
                        error(code, new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8));
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /** The app's connection closed (byPeer) or failed. */
    public void onClose(boolean byPeer, String reason) {
        run(() -> {
            boolean was = connected;
            connected = false;
            outgoing.clear();
            if (was || url != null) error(byPeer ? ERROR_CLOSED : ERROR_FAILED, reason);
        });
    }

    public void exitJoin() {
        run(() -> {
            if (connected) {
                outgoing.add(ByteBuffer.allocate(9).put(KIND_LEAVE).putLong(userId).array());
                flush();
            }
            connected = false;
            url = null;
        });
    }

    public void release() {
        released = true;
        listener = null;
        engine.shutdown();
    }

    private void flush() {
        KuroMsgCommandLiveListener l = listener;
        if (l == null) return;
        while (!outgoing.isEmpty()) {
            if (!l.KuroMsgCommandLiveIsCanSend()) {
                // The app's socket is still opening or busy: try again shortly.
                run(() -> {
                    sleep();
                    flush();
                });
                return;
            }
            byte[] frame = outgoing.poll();
            l.KuroMsgCommandLiveSendData(frame, frame.length);
        }
    }

    private void error(int code, String msg) {
        KuroMsgCommandLiveListener l = listener;
        if (l != null) l.kuroMsgCommandLiveError(code, msg);
    }

    private void run(Runnable r) {
        try {
            if (!released) engine.execute(r);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // released on another thread meanwhile (a socket's close arriving after the room was left)
        }
    }

    private static void sleep() {
        try {
            TimeUnit.MILLISECONDS.sleep(SEND_RETRY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
