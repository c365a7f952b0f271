package fashion;

import httpbody.ApiResponse;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import pk.g_2;

/**
 * The figure (dress-up) service under the "go" base url, as app.fashion.FashionApi declares it;
 * replies are the app's encrypted bodies.
 */
public interface FigureApi {

    @FormUrlEncoded
    @POST("UpdateFigureSex")
    g_2<ApiResponse> updateFigureSex(@Field("userId") String userId, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("ConvertFigure")
    g_2<ApiResponse> convertFigure(@Field("userId") String userId, @Field("id") int fromId,
                                      @Field("type") int figureType);

    @FormUrlEncoded
    @POST("DressFigure")
    g_2<ApiResponse> dressFigure(@Field("userId") String userId, @Field("id") int fromId,
                                    @Field("type") int figureType);

    @GET("GetDrawCardList")
    g_2<ResponseBody> getDrawCardList(@Query("userId") String userId, @Query("platform") int platform);
}
