package app.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import app.api.ChatManager;
import app.chat.model.ChatResult;
import app.network.UrlConfig;
import bridge.BridgeRequest;
import model.AwardData;
import notice.UnreadCountManager;

import model.ChatMessage;

/**
 * Private chat messages of the signed-in user, kept in a database of their own per user. init
 * opens the store of a user after login; flush closes it so that nothing is lost when the process
 * ends.
 */
public class ChatMsgStore {

    private static ChatMsgStore instance = null;

    private String userId = null;
    private StoreHelper helper = null;
    /** The user whose chat screen is open, or null; pushes from that user raise no notification. */
    private volatile String chatId = null;

    /** The chat screen in front, while one is. */
    public Activity foregroundActivity = null;

    /** A screen that shares works into chats; it hears when a share could not be sent. */
    public interface ShareManagerListener {
        /** Asks the screen to send a chat line; the three texts are the screen's own (peer, kind, object). */
        void onSendMessage(String first, String second, String third);

        /** A share to a friend failed. */
        void onReportError();
    }

    /** The sharing screen in front, while one is. */
    public ShareManagerListener listener = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Id under which chat pushes are notified. */
    private static final int CHAT_NOTIFICATION_ID = 12234433;

    public static synchronized ChatMsgStore getInstance() {
        if (instance == null) {
            instance = new ChatMsgStore();
        }
        return instance;
    }

    /**
     * Closes the store and drops the shared instance.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.flush();
            instance = null;
        }
    }

    /**
     * Opens the store of the given user, closing that of any earlier user.
     */
    public synchronized void init(String userId) {
        if (userId == null || userId.trim().length() <= 0) {
            return;
        }
        if (helper != null && userId.equals(this.userId)) {
            return;
        }
        flush();
        this.userId = userId;
        helper = new StoreHelper(HeroApplication.getInstance(), "chat_msg_" + userId + ".db");
    }

    /**
     * Writes everything out and closes the database; the next use opens it again.
     */
    public synchronized void flush() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Id of the newest stored message of the user, or null when none is stored.
     */
    public synchronized String getLastMsgId(String userId) {
        SQLiteDatabase db = open(userId);
        if (db == null) {
            return null;
        }
        try (Cursor c = db.rawQuery("SELECT msg_id FROM messages ORDER BY row_id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Hears the messages stored for the first time: the open chat screen. */
    public interface MessageListener {
        void onMessagesReceived(ArrayList<ChatMessage> messages);
    }

    private volatile MessageListener messageListener = null;

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * Stores messages fetched from the server for the signed-in user; one already stored (same
     * id) is replaced. Those not stored before go to the chat list (ChatManager) and, on the main
     * thread, to the open chat.
     */
    public synchronized void saveList(ArrayList<ChatMessage> messages) {
        if (messages == null || messages.isEmpty() || helper == null) {
            return;
        }
        final ArrayList<ChatMessage> received = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMessage m : messages) {
                if (m == null || m.getId() == null) {
                    continue;
                }
                if (db.delete("messages", "msg_id = ?", new String[]{m.getId()}) == 0) {
                    received.add(m);
                }
                ContentValues values = new ContentValues();
                values.put("msg_id", m.getId());
                values.put("sender_id", m.getSenderId());
                values.put("msg_time", m.getTime());
                values.put("chat_type", m.getChatType());
                values.put("state", 0);
                values.put("body", m.getBody());
                db.insert("messages", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!received.isEmpty()) {
            ChatManager.getInstance().addMessages(userId, received);
            mainHandler.post(() -> {
                MessageListener listener = messageListener;
                if (listener != null) {
                    listener.onMessagesReceived(received);
                }
            });
        }
    }

    /**
     * Rewrites the body and state of a stored message.
     */
    public synchronized void updateMessage(String body, String msgId, int state) {
        if (msgId == null || helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("body", body);
        values.put("state", state);
        helper.getWritableDatabase().update("messages", values, "msg_id = ?", new String[]{msgId});
    }

    /**
     * Sets the state of all the user's stored messages (3 when the user has chat turned off).
     */
    public synchronized void setMsgState(String userId, int state) {
        SQLiteDatabase db = open(userId);
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        db.update("messages", values, null, null);
    }

    /**
     * Deletes the user's stored messages of the given chat type (3: family chat), after the user
     * left or dissolved the family.
     */
    public synchronized void clearFamily(String userId, int chatType) {
        SQLiteDatabase db = open(userId);
        if (db != null) {
            db.delete("messages", "chat_type = ?", new String[]{String.valueOf(chatType)});
        }
    }

    /**
     * Takes down the chat push notification, as a chat screen is now showing.
     */
    public void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(CHAT_NOTIFICATION_ID);
        }
    }

    /** Stores a chat line built on the device (an invite's visible line) under the user's store. */
    public synchronized void saveMessage(String userId, String msgId, message.ChatMessage2 line) {
        SQLiteDatabase db = open(userId);
        if (db == null || line == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("sender_id", line.getSenderId());
        values.put("msg_time", line.getMsgTime() != null ? line.getMsgTime() : line.getTime());
        values.put("chat_type", line.getMsgType());
        values.put("seq", line.getSeq());
        values.put("state", line.getSendStatus());
        values.put("body", line.getContent());
        db.insert("messages", null, values);
    }

    /** Stores a record that belongs to a chat line (its body is the record's text); returns its row id. */
    public synchronized long insertMessage(String msgId, String senderId, String msgTime, Object record, long seq) {
        if (helper == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        values.put("sender_id", senderId);
        values.put("msg_time", msgTime);
        values.put("seq", seq);
        values.put("state", 0);
        values.put("body", record != null ? record.toString() : null);
        return helper.getWritableDatabase().insert("messages", null, values);
    }

    public void setShareManagerListener(ShareManagerListener listener) {
        this.listener = listener;
    }

    /** Counts the unread chats again for the badges, after a chat push. */
    public void refreshChatUnread() {
        UnreadCountManager.getInstance().refresh();
    }

    /** Notices have no count of their own here; the badges are recounted as for chats. */
    public void refreshNoticeUnread() {
        UnreadCountManager.getInstance().refresh();
    }

    /** Sends the work (AwardData or BridgeRequest) with the summary to the friend found by search. */
    public void shareToFriend(Activity activity, String friendId, message.ChatMessage2 base, Object songInfo,
                              String summary) {
        sendWork(base != null && base.getUserId() != null ? base.getUserId() : friendId, songInfo, summary);
    }

    /** Sends the work with the summary to the receiver of the picked chat line. */
    public void sendShareMessage(Activity activity, String traceId, ChatMessage shareMsg, Object songInfo,
                                 String summary) {
        sendWork(shareMsg != null && shareMsg.getReceiverUid() != null ? shareMsg.getReceiverUid() : traceId,
                songInfo, summary);
    }

    // One text line: the summary, the work's title and its player link; a failure reaches the listener.
    private void sendWork(final String friendId, Object songInfo, final String summary) {
        String title = null;
        String recId = null;
        if (songInfo instanceof AwardData) {
            title = ((AwardData) songInfo).getTitle();
            recId = ((AwardData) songInfo).getId();
        } else if (songInfo instanceof BridgeRequest) {
            title = ((BridgeRequest) songInfo).getTitle();
            recId = ((BridgeRequest) songInfo).getId();
        }
        StringBuilder text = new StringBuilder();
        if (summary != null && summary.trim().length() > 0) {
            text.append(summary.trim()).append(' ');
        }
        if (title != null) {
            text.append('《').append(title).append("》 ");
        }
        if (recId != null) {
            text.append(UrlConfig.getPlayerShareUrl(recId));
        }
        final String content = text.toString().trim();
        new Thread(() -> {
            boolean ok = false;
            try {
                ChatMessage line = new ChatMessage();
                line.setUserId(userId);
                line.setType(1);
                line.setContent(content);
                ChatResult result = ChatManager.getInstance().sendChatMsg(line, friendId);
                ok = result != null && result.getCode() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ok) {
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onReportError();
                    }
                });
            }
        }).start();
    }

    private SQLiteDatabase open(String userId) {
        init(userId);
        return helper != null ? helper.getWritableDatabase() : null;
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        StoreHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE messages (row_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT,"
                    + " sender_id TEXT, msg_time TEXT, chat_type INTEGER, seq INTEGER, state INTEGER, body TEXT)");
            db.execSQL("CREATE INDEX messages_msg_id ON messages (msg_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
