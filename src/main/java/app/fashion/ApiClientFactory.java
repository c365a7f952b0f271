package app.fashion;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import om.a0_2;

import retrofit2.Retrofit;

import sn.h_2;

public class ApiClientFactory {
    
    private static ApiClientFactory instance;
    
    public static ApiClientFactory getInstance() {
        if (instance == null) {
            instance = new ApiClientFactory();
        }
        return instance;
    }
    
    /**
     * Each call builds a new client with three 30-second timeouts and both interceptors from
     * NetworkConfig. The base URL passes through normalizeUrl first.
     */
    public Retrofit createRetrofit() throws KeyManagementException, NoSuchAlgorithmException {
        a0_2.a_2 builder = new a0_2().y();
        
        String baseUrl = HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO));
        
        a0_2 client = builder
                .N(30L, TimeUnit.SECONDS)
                .f(30L, TimeUnit.SECONDS)
                .d0(30L, TimeUnit.SECONDS)
                .a(NetworkConfig.createLoggingInterceptor())
                .a(NetworkConfig.createHeaderInterceptor())
                .O(true)
                .c();
        
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(tn.k_2.f())
                .addCallAdapterFactory(h_2.d())
                .client(client.okHttpClient())
                .build();
    }
}
