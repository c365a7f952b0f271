package fashion;

import httpbody.ApiResponse;
import om.f0_2;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import sn.RxCall;

/** The figure (dress-up) service under the "go" base url; replies are the app's encrypted bodies. */
public interface FigureApi {

    @FormUrlEncoded
    @POST("UpdateFigureSex")
    RxCall<ApiResponse> updateFigureSex(@Field("userId") String userId, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("ConvertFigure")
    RxCall<ApiResponse> convertFigure(@Field("userId") String userId, @Field("fromId") int fromId,
                                      @Field("figureType") int figureType);

    @FormUrlEncoded
    @POST("DressFigure")
    RxCall<ApiResponse> dressFigure(@Field("userId") String userId, @Field("fromId") int fromId,
                                    @Field("figureType") int figureType);

    @FormUrlEncoded
    @POST("GetDrawCardList")
    RxCall<f0_2> getDrawCardList(@Field("userId") String userId, @Field("platform") int platform);
}
