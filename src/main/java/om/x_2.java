package om;

import java.io.IOException;

/** OkHttp's Interceptor under the short name its callers use. */
public interface x_2 {
    e0_2 intercept(a_2 chain) throws IOException;

    /** Interceptor.Chain */
    interface a_2 {
        /** request */
        c0_2 D();

        /** proceed */
        e0_2 a(c0_2 request) throws IOException;
    }
}
