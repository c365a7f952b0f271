/*
 * Reads and writes chat background image URIs in Prefs, under keys built from a prefix plus IDs.
 * Pair and group keys join two IDs with a pipe. The group and pair setters return the key they
 * wrote.
 */
package app.chat;

import app.util.Prefs;

/**
 * Stores chat background preferences.
 */
public class ChatBackgroundStore {

    private static final String PREF_PREFIX = "user_chat_background";
    private static final String PREF_GROUP_PREFIX = "group_chat_background";

    public static String getUserChatBackground(String otherUserId) {
        // A missing entry reads as null. This key has the same form that setUserChatBackground
        // writes from its userId.
        return Prefs.getString(PREF_PREFIX + otherUserId, null);
    }

    public static String getGroupChatBackground(String userId, String groupId) {
        return Prefs.getString(PREF_GROUP_PREFIX + userId + "|" + groupId, null);
    }

    public static String getUserPairBackground(String userId, String otherUserId) {
        // Shares PREF_PREFIX with single-user keys and differs only by the pipe. ID order matters,
        // so (a, b) and (b, a) are separate entries.
        return Prefs.getString(PREF_PREFIX + userId + "|" + otherUserId, null);
    }

    public static void setUserChatBackground(String userId, String imageUri) {
        Prefs.putString(PREF_PREFIX + userId, imageUri);
    }

    public static String setGroupChatBackground(String userId, String groupId, String imageUri) {
        String key = PREF_GROUP_PREFIX + userId + "|" + groupId;
        Prefs.putString(key, imageUri);
        return key;
    }

    public static String setUserPairBackground(String userId, String otherUserId, String imageUri) {
        String key = PREF_PREFIX + userId + "|" + otherUserId;
        Prefs.putString(key, imageUri);
        return key;
    }
}
