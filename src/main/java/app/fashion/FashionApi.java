/*
 * Retrofit declarations for figure and draw-card endpoints, resolved against the base URL from
 * ApiClientFactory; each returns the raw ResponseBody, leaving parsing to the subscriber.
 */
package app.fashion;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FashionApi {

    @FormUrlEncoded
    @POST("DressFigure")
    Observable<ResponseBody> dressFigure(@Field("userId") String userId, @Field("id") int id, @Field("type") int type);

    @FormUrlEncoded
    @POST("ConvertFigure")
    Observable<ResponseBody> convertFigure(@Field("userId") String userId, @Field("id") int id, @Field("type") int type);

    @FormUrlEncoded
    @POST("UpdateFigureSex")
    Observable<ResponseBody> updateFigureSex(@Field("userId") String userId, @Field("sex") int sex);

    @GET("GetDrawCardList")
    Observable<ResponseBody> getDrawCardList(@Query("userId") String userId, @Query("platform") int platform);
}
