package app.notify;

import android.content.Context;
import android.content.SharedPreferences;

import app.ids.AppContext;
import w7.UserInfoCache;

/**
 * Per-user data kept on the device for the "me" page and the push poll: the last profile and
 * message counts shown and the profile fields saved at registration, kept in SharedPreferences,
 * keyed by user id; and the id the push poll resumes after, that of the newest message it stored.
 */
public class MessageStore {

    private static final String FILE = "user_message_store";

    private SharedPreferences prefs() {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            throw new IllegalStateException("MessageStore used before the application exists");
        }
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String key(String userId, String field) {
        return userId + "_" + field;
    }

    /** The id of the newest message the push poll stored for userId (ChatMsgStore), "0" when none is. */
    public String getMaxSeqId(String userId) {
        String id = app.chat.ChatMsgStore.getInstance().getLastMsgId(userId);
        return id == null ? "0" : id;
    }

    public void saveUserInfo(UserInfoCache info) {
        if (info == null || info.getUserId() == null) {
            return;
        }
        String id = info.getUserId();
        prefs().edit()
                .putBoolean(key(id, "cached"), true)
                .putString(key(id, "nickname"), info.getNickname())
                .putString(key(id, "signature"), info.getSignature())
                .putString(key(id, "level"), info.getLevel())
                .putString(key(id, "level_title"), info.getLevelTitle())
                .putString(key(id, "avatar_url"), info.getAvatarUrl())
                .putInt(key(id, "new_msg_count"), info.getNewMsgCount())
                .putInt(key(id, "notice_count"), info.getNoticeCount())
                .putLong(key(id, "current_exp"), info.getCurrentExp())
                .putLong(key(id, "total_exp"), info.getTotalExp())
                .putString(key(id, "level_tip"), info.getLevelTip())
                .putBoolean(key(id, "need_upgrade"), info.isNeedUpgrade())
                .putString(key(id, "level_progress"), info.levelProgressText)
                .apply();
    }

    /** The info last saved for userId, or null when none was. */
    public UserInfoCache getUserInfo(String userId) {
        SharedPreferences prefs = prefs();
        if (userId == null || !prefs.getBoolean(key(userId, "cached"), false)) {
            return null;
        }
        UserInfoCache info = new UserInfoCache();
        info.setUserId(userId);
        info.setNickname(prefs.getString(key(userId, "nickname"), null));
        info.setSignature(prefs.getString(key(userId, "signature"), null));
        info.setLevel(prefs.getString(key(userId, "level"), null));
        info.setLevelTitle(prefs.getString(key(userId, "level_title"), null));
        info.setAvatarUrl(prefs.getString(key(userId, "avatar_url"), null));
        info.setNewMsgCount(prefs.getInt(key(userId, "new_msg_count"), 0));
        info.setNoticeCount(prefs.getInt(key(userId, "notice_count"), 0));
        info.setCurrentExp(prefs.getLong(key(userId, "current_exp"), 0));
        info.setTotalExp(prefs.getLong(key(userId, "total_exp"), 0));
        info.setLevelTip(prefs.getString(key(userId, "level_tip"), null));
        info.setNeedUpgrade(prefs.getBoolean(key(userId, "need_upgrade"), false));
        info.levelProgressText = prefs.getString(key(userId, "level_progress"), null);
        return info;
    }

    /** Updates the level progress of userId's saved info. */
    public void saveTimedRecord(String userId, long currentExp, long totalExp, boolean needUpgrade,
                                String progressText) {
        if (userId == null) {
            return;
        }
        prefs().edit()
                .putBoolean(key(userId, "cached"), true)
                .putLong(key(userId, "current_exp"), currentExp)
                .putLong(key(userId, "total_exp"), totalExp)
                .putBoolean(key(userId, "need_upgrade"), needUpgrade)
                .putString(key(userId, "level_progress"), progressText)
                .apply();
    }

    /** Saves the avatar, nickname and session token of userId; null fields keep their values. */
    public void saveFourFields(String userId, String avatarUrl, String nickname, String token) {
        if (userId == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit().putBoolean(key(userId, "cached"), true);
        if (avatarUrl != null) editor.putString(key(userId, "avatar_url"), avatarUrl);
        if (nickname != null) editor.putString(key(userId, "nickname"), nickname);
        if (token != null) editor.putString(key(userId, "token"), token);
        editor.apply();
    }
}
