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
import model.ApiResult;
import panel.PanelListener;

import app.api.ServerApi;
import app.common.ReportInfo;

import com.app.hero.ui.talentspace.UserSpaceEditGroupActivity;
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
}
