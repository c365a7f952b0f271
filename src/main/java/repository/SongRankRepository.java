package repository;

import android.app.Activity;

import java.util.ArrayList;

import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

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

    /** Opens a work of the ranking of song songId in the online player. */
    public void openSongDetail(Activity activity, String songId, String recordId) {
        OnlinePlayerActivity.startWithRecId(activity, recordId, false);
    }

    /** Plays a ranked work of song songId at once. */
    public void play(Activity activity, PetRankItem item, String songId) {
        OnlinePlayerActivity.startWithRecId(activity, item.getRecordId(), true);
    }
}
