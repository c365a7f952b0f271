package notice;

import java.util.ArrayList;

import app.api.ChatManager;
import app.api.EventBus;
import app.chorus.download.UserSession;
import model.UserRelInfo;

/**
 * Adds up the unread private messages of the signed-in user's chats and announces the total on
 * EventBus as UNREAD_CHAT_COUNT, for the badges.
 */
public class UnreadCountManager {
    public static final String UNREAD_CHAT_COUNT = "UnreadCountManagerUnreadChatCount";

    private static UnreadCountManager instance = null;

    private int unreadCount = 0;

    public static synchronized UnreadCountManager getInstance() {
        if (instance == null) {
            instance = new UnreadCountManager();
        }
        return instance;
    }

    public void refresh() {
        String userId = UserSession.getInstance().getUserId();
        ArrayList<UserRelInfo> chats = ChatManager.getInstance().getChatList(userId, 0);
        int total = 0;
        for (UserRelInfo chat : chats) {
            total += chat.getUnreadCount();
        }
        unreadCount = total;
        EventBus.getInstance().post(UNREAD_CHAT_COUNT, total);
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
