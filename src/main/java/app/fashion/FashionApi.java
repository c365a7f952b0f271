package app.fashion;

import okhttp3.ResponseBody;

import pk.g_2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Only the quoted annotation strings carry the names, so renaming Java parameters leaves them
 * unchanged.
 */
public interface FashionApi {

    @FormUrlEncoded
    @POST("DressFigure")
    g_2<ResponseBody> dressFigure(@Field("userId") String userId, @Field("id") int id, @Field("type") int type);

    @FormUrlEncoded
    @POST("ConvertFigure")
    g_2<ResponseBody> convertFigure(@Field("userId") String userId, @Field("id") int id, @Field("type") int type);

    @FormUrlEncoded
    @POST("UpdateFigureSex")
    g_2<ResponseBody> updateFigureSex(@Field("userId") String userId, @Field("sex") int sex);

    @GET("GetDrawCardList")
    g_2<ResponseBody> getDrawCardList(@Query("userId") String userId, @Query("platform") int platform);
}
