/*
 * Declares four figure-service calls for Retrofit: three form posts that each send the user id
 * with two int values or one, with replies read as ApiResponse, and one GET whose reply stays a
 * raw body.
 */
package fashion;

import httpbody.ApiResponse;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * The figure (dress-up) service under the "go" base url, as app.fashion.FashionApi declares it;
 * replies are the app's encrypted bodies.
 */
public interface FigureApi {

    @FormUrlEncoded
    @POST("UpdateFigureSex")
    Observable<ApiResponse> updateFigureSex(@Field("userId") String userId, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("ConvertFigure")
    Observable<ApiResponse> convertFigure(@Field("userId") String userId, @Field("id") int fromId,
                                      @Field("type") int figureType);

    @FormUrlEncoded
    @POST("DressFigure")
    Observable<ApiResponse> dressFigure(@Field("userId") String userId, @Field("id") int fromId,
                                    @Field("type") int figureType);

    /**
     * The raw ResponseBody leaves all reading of the reply to the caller, and the request goes out
     * only when the Observable is subscribed.
     */
    @GET("GetDrawCardList")
    Observable<ResponseBody> getDrawCardList(@Query("userId") String userId, @Query("platform") int platform);
}
