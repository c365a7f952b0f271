package config;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** The signed-in user's rank reply (GetMeRankInfo): each field of the reply by its key, as text. */
public class MeRankInfo {
    private final HashMap<String, String> values = new HashMap<>();

    public void parse(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.optString(key, null));
        }
    }

    public String get(String key) {
        return values.get(key);
    }
}
