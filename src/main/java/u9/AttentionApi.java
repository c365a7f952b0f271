package u9;

import android.content.Context;

import app.api.ServerApi;
import app.common.ReportInfo;

import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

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
}
