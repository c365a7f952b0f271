package om;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** OkHttp's OkHttpClient under the short name its callers use. */
public final class a0_2 {
    private final OkHttpClient client;

    public a0_2() {
        this(new OkHttpClient());
    }

    a0_2(OkHttpClient client) {
        this.client = client;
    }

    /** The OkHttpClient itself, for libraries that take one (Retrofit). */
    public OkHttpClient okHttpClient() {
        return client;
    }

    /** newBuilder */
    public a_2 y() {
        return new a_2(client.newBuilder());
    }

    /** newCall */
    public e_2 b(c0_2 request) {
        return new e_2(client.newCall(request.request));
    }

    /** newWebSocket */
    public i0_2 z(c0_2 request, j0_2 listener) {
        final i0_2[] wrapped = new i0_2[1];
        WebSocketListener forward = new WebSocketListener() {
            private i0_2 of(WebSocket socket) {
                return wrapOnce(wrapped, socket);
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                listener.f(of(webSocket), new e0_2(response));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.e(of(webSocket), text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                listener.b(of(webSocket), code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                listener.a(of(webSocket), code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                listener.c(of(webSocket), t, response == null ? null : new e0_2(response));
            }
        };
        return wrapOnce(wrapped, client.newWebSocket(request.request, forward));
    }

    private static i0_2 wrapOnce(i0_2[] holder, WebSocket socket) {
        synchronized (holder) {
            if (holder[0] == null) {
                holder[0] = new i0_2(socket);
            }
            return holder[0];
        }
    }

    /** OkHttpClient.Builder */
    public static final class a_2 {
        private final OkHttpClient.Builder builder;

        public a_2() {
            this(new OkHttpClient.Builder());
        }

        a_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connectTimeout */
        public a_2 f(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 N(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 d0(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** retryOnConnectionFailure */
        public a_2 O(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        /** addInterceptor */
        public a_2 a(x_2 interceptor) {
            if (interceptor instanceof okhttp3.Interceptor) {
                builder.addInterceptor((okhttp3.Interceptor) interceptor);
                return this;
            }
            builder.addInterceptor(chain -> interceptor.intercept(new x_2.a_2() {
                @Override
                public c0_2 D() {
                    return new c0_2(chain.request());
                }

                @Override
                public e0_2 a(c0_2 request) throws java.io.IOException {
                    return new e0_2(chain.proceed(request.request));
                }
            }).response);
            return this;
        }

        /** build */
        public a0_2 c() {
            return new a0_2(builder.build());
        }
    }
}
