/*
 * Builds the Retrofit instance used for calls such as FashionApi: an OkHttp client with 30-second
 * timeouts, logging and header interceptors, and connection retry, bound to a base URL taken from
 * UrlConfig. getInstance lazily creates one shared factory, but each createRetrofit call builds a
 * new client and a new Retrofit.
 */
package app.fashion;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClientFactory {
    
    private static ApiClientFactory instance;
    
    public static ApiClientFactory getInstance() {
        if (instance == null) {
            instance = new ApiClientFactory();
        }
        return instance;
    }
    
    public Retrofit createRetrofit() throws KeyManagementException, NoSuchAlgorithmException {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        
        String baseUrl = HttpClientUtil.normalizeUrl(UrlConfig.getUrlForPath(ApiEndpoint.KURO_BASE_GO));
        
        // Application interceptors run in the order added, so the logging interceptor sees each
        // request before the header interceptor adds its headers.
        OkHttpClient client = builder
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(NetworkConfig.createLoggingInterceptor())
                .addInterceptor(NetworkConfig.createHeaderInterceptor())
                .retryOnConnectionFailure(true)
                .build();
        
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(tn.k_2.f())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }
}
