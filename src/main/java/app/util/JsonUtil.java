/*
 * Reads typed values out of org.json objects and arrays without throwing. Each key-based getter
 * first goes through value(), which turns a null object, a null key, a missing key or a JSON null
 * into null. number(), longNumber() or a type check then turns that raw value into the result or
 * the caller's default. Strings are parsed as numbers, booleans or nested JSON where the requested
 * type calls for it. Most public methods are aliases that delegate to a few base readers, so a
 * change to those base readers reaches all of the aliases.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Null-safe reads of server JSON: a missing key, a JSON null or a value of the wrong kind gives
 * the default instead of an exception. Numbers sent as strings are read as numbers.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * json.isNull(key) is true both for an absent key and for JSONObject.NULL, so both come back
     * as null and never reach the converters; otherwise opt returns the stored object unconverted.
     */
    private static Object value(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key);
    }

    /**
     * Converts a raw value to double. Numbers convert directly, true and false become 1 and 0, and
     * strings are parsed after trimming, so " 12.5 " gives 12.5. Unparsable text such as "abc",
     * null and any other type, such as a nested object, give defValue.
     */
    private static double number(Object value, double defValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /**
     * Kept apart from number() so that whole-number strings are parsed as long without passing
     * through double, which cannot hold every long exactly. Text with a fraction fails parseLong
     * and falls back to number(), and the cast then drops the fraction toward zero: "4.9" gives 4
     * and "-4.9" gives -4. Booleans reach number() and give 1 or 0.
     */
    private static long longNumber(Object value, long defValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return (long) number(value, defValue);
            }
        }
        return (long) number(value, defValue);
    }

    // ---- strings ----

    /** The value as text, or null when it is missing. */
    public static String getString(JSONObject json, String key) {
        // Any non-null value becomes its toString() text, so a number, nested object or array
        // comes back as text rather than null.
        Object value = value(json, key);
        return value == null ? null : value.toString();
    }

    public static String getStringOrDefault(JSONObject json, String key, String defValue) {
        String value = getString(json, key);
        return value == null ? defValue : value;
    }

    public static String getStringOrNull(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String optStringOrNull(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String getStringField(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key);
    }

    /** The value as text, or "" when it is missing. */
    public static String optText(JSONObject json, String key) {
        return getStringOrDefault(json, key, "");
    }

    public static String optString(JSONObject json, String key) {
        return optText(json, key);
    }

    public static String getStr(JSONObject json, String key) {
        return optText(json, key);
    }

    public static String getStringValue(JSONObject json, String key) {
        return optText(json, key);
    }

    public static String getJsonStr(JSONObject json, String key) {
        return optText(json, key);
    }

    public static String getValue(JSONObject json, String key) {
        return optText(json, key);
    }

    /** A URL value without surrounding blanks, "" when missing. */
    public static String getUrl(JSONObject json, String key) {
        // Trimming happens after the default is applied, so a missing key and a value of only
        // blanks both give "".
        return optText(json, key).trim();
    }

    /** True when the value's text equals expected, as flags like "1" are compared. */
    public static boolean matches(JSONObject json, String key, String expected) {
        // The comparison is exact and case-sensitive, with no trimming: expected "1" matches the
        // text "1" but not " 1". A missing key never matches, even when expected is null.
        String value = getString(json, key);
        return value != null && value.equals(expected);
    }

    public static boolean optFlag(JSONObject json, String key, String expected) {
        return matches(json, key, expected);
    }

    // ---- numbers ----

    public static int getInt(JSONObject json, String key) {
        // The value is read as a long first, then narrowed to int, which keeps the low 32 bits, so
        // 4294967297 gives 1. Missing or unreadable values give 0, so a result of 0 cannot tell a
        // real zero from no value.
        return (int) longNumber(value(json, key), 0);
    }

    public static int getIntValue(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int getJsonInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int getIntField(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int optInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int optIntValue(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static int getNumber(JSONObject json, String key) {
        return getInt(json, key);
    }

    public static long getLong(JSONObject json, String key) {
        // Same rules as getInt, without the narrowing to int.
        return longNumber(value(json, key), 0L);
    }

    public static long optLong(JSONObject json, String key) {
        return getLong(json, key);
    }

    public static double getDouble(JSONObject json, String key) {
        // Missing or unparsable values give 0.0; strings are trimmed before parsing.
        return number(value(json, key), 0);
    }

    public static double getDoubleValue(JSONObject json, String key) {
        return getDouble(json, key);
    }

    public static double getDoubleField(JSONObject json, String key) {
        return getDouble(json, key);
    }

    public static double optDoubleValue(JSONObject json, String key) {
        return getDouble(json, key);
    }

    public static float getFloat(JSONObject json, String key) {
        // Narrowing to float keeps only about seven significant digits of the double.
        return (float) getDouble(json, key);
    }

    /** True for true, a non-zero number, "true" or "1". */
    public static boolean getBoolean(JSONObject json, String key) {
        // Each kind has its own rule, checked in order. A string is never read as a number here,
        // so the text "2" is false while the number 2 is true. "TRUE" and " true " are true after
        // trimming and case folding. A missing value reaches number() as null and gives false.
        Object value = value(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return number(value, 0) != 0;
    }

    public static boolean getBool(JSONObject json, String key) {
        return getBoolean(json, key);
    }

    // ---- objects and arrays ----

    /** The array at key, also when it arrives as JSON text; null when missing. */
    public static JSONArray getArray(JSONObject json, String key) {
        // A string holding array text such as "[1,2]" is parsed into a new JSONArray on every
        // call. Text that is not a JSON array, and any other value type, gives null, so null
        // cannot tell a missing value from a malformed one.
        Object value = value(json, key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return getArray(json, key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getArray(json, key);
    }

    /** The object at key, also when it arrives as JSON text; null when missing. */
    public static JSONObject getObject(JSONObject json, String key) {
        // Follows the same rules as getArray, for objects: "{...}" text is parsed, and anything
        // else or a parse failure gives null.
        Object value = value(json, key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        // optJSONObject gives null for an index out of range or for an element that is not an
        // object.
        return array == null ? null : array.optJSONObject(index);
    }

    public static Object getValueAt(JSONArray array, int index) {
        // isNull is true both for an index out of range and for a JSON null element, and both give
        // null.
        if (array == null || array.isNull(index)) {
            return null;
        }
        return array.opt(index);
    }

    // ---- writing ----

    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    public static String toJsonString(Map<String, ?> map) {
        return toJson(map);
    }
}
