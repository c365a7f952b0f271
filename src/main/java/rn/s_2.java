package rn;

import om.a0_2;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Retrofit under the short name its callers use. */
public final class s_2 {
    private final Retrofit retrofit;

    s_2(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** create */
    public <T> T b(Class<T> service) {
        return create(service);
    }

    /** Retrofit.Builder */
    public static final class b_2 {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        /** baseUrl */
        public b_2 c(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        /** addConverterFactory */
        public b_2 b(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        /** addCallAdapterFactory */
        public b_2 a(CallAdapter.Factory factory) {
            builder.addCallAdapterFactory(factory);
            return this;
        }

        /** client */
        public b_2 g(a0_2 client) {
            builder.client(client.okHttpClient());
            return this;
        }

        /** build */
        public s_2 e() {
            return new s_2(builder.build());
        }
    }
}
