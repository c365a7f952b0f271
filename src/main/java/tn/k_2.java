package tn;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import httpbody.ApiResponse;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Hands a reply body to the services as the app's body types (httpbody.ApiResponse). */
public final class k_2 extends Converter.Factory {

    /** create */
    public static k_2 f() {
        return new k_2();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == ApiResponse.class) {
            return body -> new ApiResponse(body.bytes());
        }
        return null;
    }
}
