package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    /** The list at key as JSON text (also when it arrives as text); null when it is missing. */
    public static String readList(JSONObject json, String key) {
        JSONArray array = JsonUtil.getArray(json, key);
        if (array != null) {
            return array.toString();
        }
        return JsonUtil.getString(json, key);
    }
}
