package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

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
                    + " sender_id TEXT, msg_time TEXT, seq INTEGER, state INTEGER, body TEXT)");
            db.execSQL("CREATE INDEX messages_msg_id ON messages (msg_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
