package om;

import java.io.IOException;

/** OkHttp's Interceptor under the short name its callers use. */
public interface x_2 {
    e0_2 intercept(a_2 chain) throws IOException;

    /** The interceptor as OkHttp's own type, for builders that take an okhttp3.Interceptor. */
    static okhttp3.Interceptor asOkHttp(x_2 interceptor) {
        if (interceptor instanceof okhttp3.Interceptor) {
            return (okhttp3.Interceptor) interceptor;
        }
        return chain -> interceptor.intercept(new a_2() {
            @Override
            public c0_2 D() {
                return new c0_2(chain.request());
            }

            @Override
            public e0_2 a(c0_2 request) throws IOException {
                return new e0_2(chain.proceed(request.request));
            }
        }).response;
    }

    /** Interceptor.Chain */
    interface a_2 {
        /** request */
        c0_2 D();

        /** proceed */
        e0_2 a(c0_2 request) throws IOException;
    }
}
