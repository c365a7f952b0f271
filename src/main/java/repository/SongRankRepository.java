package repository;

import android.app.Activity;

import java.util.ArrayList;

import app.api.ServerApi;
import model.PetRankItem;
import exception.DataException;
import exception.NetworkException;

/**
 * Pages of a song's ranking, by rank type.
 */
public class SongRankRepository {

    public ArrayList<PetRankItem> fetchPage(String songId, int type, int page, int pageSize)
            throws NetworkException, DataException {
        return ServerApi.getInstance().getSongBang(songId, String.valueOf(type), page, pageSize);
    }

    /** Leaves the ranking screen. */
    public void back(Activity activity) {
        activity.finish();
    }
}
