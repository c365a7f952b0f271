package app.fashion;

import om.f0_2;

import pk.g_2;

import un.c_2;
import un.e_2;
import un.f_2;
import un.o_2;
import un.t_2;

/**
 * Only the quoted annotation strings carry the names, so renaming Java parameters leaves them
 * unchanged.
 */
public interface FashionApi {

    @e_2
    @o_2("DressFigure")
    g_2<f0_2> dressFigure(@c_2("userId") String userId, @c_2("id") int id, @c_2("type") int type);

    @e_2
    @o_2("ConvertFigure")
    g_2<f0_2> convertFigure(@c_2("userId") String userId, @c_2("id") int id, @c_2("type") int type);

    @e_2
    @o_2("UpdateFigureSex")
    g_2<f0_2> updateFigureSex(@c_2("userId") String userId, @c_2("sex") int sex);

    @f_2("GetDrawCardList")
    g_2<f0_2> getDrawCardList(@t_2("userId") String userId, @t_2("platform") int platform);
}
