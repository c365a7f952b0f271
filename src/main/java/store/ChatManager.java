package store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gift2.TagInfo;
import app.util.Prefs;

/**
 * Short texts kept per key (a user's quick messages, or names cached under a song key), with the
 * time each was saved, in saving order. They are kept in Prefs, so they outlive the room.
 */
public class ChatManager {
    private static final String PREFIX = "KURO_OK_QUICK_MSG_";

    public synchronized void save(String key, String name) {
        if (key == null || name == null) {
            return;
        }
        JSONArray list = read(key);
        try {
            JSONObject entry = new JSONObject();
            entry.put("n", name);
            entry.put("t", System.currentTimeMillis());
            list.put(entry);
        } catch (JSONException e) {
            return;
        }
        Prefs.putString(PREFIX + key, list.toString());
    }

    /** Removes every entry of the key with this text. */
    public synchronized void delete(String key, String name) {
        if (key == null || name == null) {
            return;
        }
        JSONArray list = read(key);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && !name.equals(entry.optString("n"))) {
                kept.put(entry);
            }
        }
        Prefs.putString(PREFIX + key, kept.toString());
    }

    /** The entries of the key, each labelled with the given state; empty when there are none. */
    public synchronized ArrayList<TagInfo> getUsers(String key, String state) {
        ArrayList<TagInfo> out = new ArrayList<>();
        if (key == null) {
            return out;
        }
        JSONArray list = read(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            TagInfo tag = new TagInfo();
            tag.setName(entry.optString("n"));
            tag.setTimestamp(entry.optLong("t"));
            tag.setLabel(state);
            out.add(tag);
        }
        return out;
    }

    private JSONArray read(String key) {
        String text = Prefs.getString(PREFIX + key, null);
        if (text != null) {
            try {
                return new JSONArray(text);
            } catch (JSONException ignored) {
                // A damaged list starts over.
            }
        }
        return new JSONArray();
    }
}
