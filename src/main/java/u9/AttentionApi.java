package u9;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.api.AccountApi;
import app.api.GroupManager;
import app.group.GroupInfo;
import model.AlbumItem;
import model.ApiResult;
import model.SongItem2;
import panel.PanelListener;

import app.api.ServerApi;
import app.common.ReportInfo;

import com.app.hero.ui.talentspace.UserSpaceEditGroupActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import exception.DataException;
import exception.NetworkException;

/** Follow and blacklist requests of the signed-in user. */
public class AttentionApi {

    /** Takes blackUserId off userId's blacklist; true when the server accepted it. */
    public boolean removeFromBlacklist(String blackUserId, String userId) throws NetworkException {
        return ServerApi.getInstance().delBlackList(userId, blackUserId);
    }

    /** Sends a complaint about a user; true when the server accepted it. */
    public boolean submitReport(ReportInfo report) throws NetworkException {
        return ServerApi.getInstance().addComplaint(report);
    }

    /** Opens the space of the record's owner; viewerId is the signed-in user looking at it. */
    public void openRecord(Context context, String ownerId, String viewerId) {
        if (ownerId != null && ownerId.trim().length() > 0) {
            UserSpaceInfoActivity.start(context, ownerId);
        }
    }

    /** Opens the screen where the signed-in user edits the follow groups. */
    public void openGroupEditor(Activity activity) {
        activity.startActivity(new Intent(activity, UserSpaceEditGroupActivity.class));
    }

    /** The signed-in user's follow groups as last stored on this device. */
    public ArrayList<GroupInfo> getGroups() {
        return GroupManager.getInstance().loadLocalGroups();
    }

    /** userId follows targetId; null when the request failed. */
    public ApiResult addAttention(String userId, String targetId) {
        return new AccountApi().addAttention(userId, targetId);
    }

    /** userId stops following targetId; the result code as text, "-1" on failure. */
    public String cancelAttention(String userId, String targetId, String remark) {
        return new AccountApi().cancelAttention(userId, targetId, remark);
    }

    /** Puts the followed user into the named groups; true when the server accepted it. */
    public boolean upload(ArrayList<String> groupNames, String attentionUserId) throws Exception {
        return GroupManager.getInstance().addGroupUser(groupNames, attentionUserId);
    }

    /**
     * Fetches the follow groups from the server off the main thread and stores them, then tells the
     * listener on the main thread: code 0 when stored, -1 with the reason otherwise.
     */
    public void load(final PanelListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = -1;
            String message = null;
            try {
                ArrayList<GroupInfo> groups = GroupManager.getInstance().fetchGroups();
                if (groups != null) {
                    GroupManager.getInstance().saveLocalGroups(groups);
                    code = 0;
                }
            } catch (Exception e) {
                message = e.getMessage();
            }
            final int result = code;
            final String text = message;
            main.post(() -> listener.onActionResult(result, text));
        }).start();
    }

    // The song lists of the user's own page (MySongSearchResultActivity, MyFavoriteSongActivity).

    /** The recordings of userId whose names match word, as curUserId sees them; null for a blank word. */
    public ArrayList<AlbumItem> fetchSongs(String userId, String curUserId, int page, int pageSize, String word)
            throws NetworkException, DataException {
        return ServerApi.getInstance().querySpaceRecords(userId, curUserId, page, pageSize, word);
    }

    /** Deletes the recordings; the result code as text (0 deleted), "1" when the network is down. */
    public String deleteSongs(String userId, String recordIds) {
        try {
            return String.valueOf(ServerApi.getInstance().delRecord(userId, recordIds));
        } catch (NetworkException e) {
            return "1";
        }
    }

    /** Sets a recording's place in the user's list (its weight); 0 when set. */
    public int setPriority(String recordId, int priority, int type) throws NetworkException {
        return ServerApi.getInstance().updateRecordWeight(recordId, priority, type);
    }

    /** Takes a song off the user's favourites; the result code as text, "-1" on failure. */
    public String deleteFavorites(String userId, String songId) {
        return new AccountApi().deleteFavorite(userId, songId);
    }

    /** One page (from 1) of the user's favourite songs; the server sets the page length. */
    public ArrayList<SongItem2> getFavoriteSongs(String userId, int page, int pageSize)
            throws NetworkException, DataException {
        return new AccountApi().searchFavoriteSongs(userId, String.valueOf(page), "");
    }

    /** The user's choruses whose names match keyword (searchType as the chorus search sends it). */
    public ArrayList<AlbumItem> searchSongs(String userId, String curUserId, int page, int pageSize, String keyword,
                                            int searchType) throws NetworkException, DataException {
        return ServerApi.getInstance().searchUserChorusRecords(userId, curUserId, String.valueOf(page),
                String.valueOf(pageSize), keyword, searchType);
    }

    /** Whether others see a chorus's photos (showOther); code 0 when changed, null when the request failed. */
    public ApiResult setPhotoStatus(String recId, int showOther) {
        try {
            return ServerApi.getInstance().updateChorusPhotoSetting(recId, showOther);
        } catch (NetworkException | DataException e) {
            return null;
        }
    }
}
