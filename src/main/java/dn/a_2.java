package dn;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import om.c0_2;
import om.e0_2;
import om.x_2;

/** OkHttp's HttpLoggingInterceptor under the short name its callers use. */
public final class a_2 implements x_2, Interceptor {
    /** HttpLoggingInterceptor.Logger */
    public interface b_2 {
        void log(String message);
    }

    /** HttpLoggingInterceptor.Level */
    public enum a_3 {
        NONE, BASIC, HEADERS, BODY
    }

    private final b_2 logger;
    private final HttpLoggingInterceptor interceptor;

    public a_2(b_2 logger) {
        this.logger = logger;
        this.interceptor = new HttpLoggingInterceptor(logger::log);
    }

    /** setLevel */
    public dn.a_2 d(a_3 level) {
        interceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return interceptor.intercept(chain);
    }

    @Override
    public e0_2 intercept(x_2.a_2 chain) throws IOException {
        c0_2 request = chain.D();
        if (interceptor.getLevel() != HttpLoggingInterceptor.Level.NONE) {
            logger.log("--> " + request);
        }
        return chain.a(request);
    }
}
