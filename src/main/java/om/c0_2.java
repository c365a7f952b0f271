package om;

import okhttp3.Request;

/** OkHttp's Request under the short name its callers use. */
public final class c0_2 {
    final Request request;

    c0_2(Request request) {
        this.request = request;
    }

    /** newBuilder */
    public a_2 i() {
        return new a_2(request.newBuilder());
    }

    @Override
    public String toString() {
        return request.toString();
    }

    /** Request.Builder */
    public static final class a_2 {
        private final Request.Builder builder;

        public a_2() {
            this(new Request.Builder());
        }

        a_2(Request.Builder builder) {
            this.builder = builder;
        }

        /** addHeader */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** header: sets the header, replacing any value it had */
        public a_2 g(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** url */
        public a_2 r(String url) {
            builder.url(url);
            return this;
        }

        /** get */
        public a_2 d() {
            builder.get();
            return this;
        }

        /** post */
        public a_2 j(d0_2 body) {
            builder.post(body);
            return this;
        }

        /** build */
        public c0_2 b() {
            return new c0_2(builder.build());
        }
    }
}
