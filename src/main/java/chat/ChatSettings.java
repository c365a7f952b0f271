package chat;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether the room chat is active for the user (kept in the app's preferences). */
public final class ChatSettings {
    private static final String FILE = "chat_settings";
    private static final String KEY_ACTIVE = "chat_active";

    private ChatSettings() {
    }

    public static void setActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(KEY_ACTIVE, active).apply();
    }

    public static boolean isActive(Context context) {
        return prefs(context).getBoolean(KEY_ACTIVE, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
