/*
 * Wraps one private SharedPreferences file, "hero_prefs", with typed getters and setters. Each
 * method that goes through prefs() looks the file up via the application context held by
 * AppContext, and throws IllegalStateException while that context is null. Writes use apply(),
 * which returns before the disk write, except setAgreed and clearAll(true), which use commit().
 * Integer and long reads go through getAll(), so a value stored as one number type can be read
 * back as another. The privacy-agreement flag gates isReady().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.ids.AppContext;

/**
 * The app's settings store: one SharedPreferences file read and written by key.
 */
public final class Prefs {
    public static final String KEY_COMMON_GIFT_IDS = "KURO_COMMON_GIFT_IDS";

    /**
     * saveString opens the file through its own context by this name, so it writes the same file
     * that prefs() opens.
     */
    private static final String FILE = "hero_prefs";
    private static final String KEY_AGREED = "KURO_OK_PRIVACY_AGREED";
    private static final String KEY_VERSION_CODE = "KURO_OK_LAST_VERSION_CODE";
    private static final String KEY_USER_INFO_CACHE_DURATION = "KURO_OK_USER_INFO_CACHE_DURATION";
    /**
     * getRefreshText and saveRefreshTime put the caller's name after this prefix, so the name
     * "home" becomes the key "KURO_REFRESH_TIME_home".
     */
    private static final String KEY_REFRESH_PREFIX = "KURO_REFRESH_TIME_";

    private Prefs() {
    }

    /**
     * Throws rather than returning null, so a caller never gets a silent default before the
     * application context is set; isReady() checks that context first to avoid the throw.
     */
    private static SharedPreferences prefs() {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            throw new IllegalStateException("Prefs used before the application exists");
        }
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The context check comes first so that isPrivacyAgreed(), which would throw without a
     * context, is reached only when a context exists. Returns false until an agreement of true has
     * been stored.
     */
    public static boolean isReady() {
        return AppContext.INSTANCE.getContext() != null && isPrivacyAgreed();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        saveString(context, key, value);
    }

    /**
     * Uses the given context instead of AppContext, so it also works while AppContext has no
     * context yet.
     */
    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key, int defValue) {
        // Reads through getAll() instead of getInt(), which would throw ClassCastException for
        // other stored types. A value stored with putLong or putFloat is still read: a stored long
        // 5 gives 5 and a float 2.7 gives 2. A string or boolean under the key gives defValue.
        Object value = prefs().getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static void saveInt(String key, int value) {
        putInt(key, value);
    }

    /** Stores a size or time limit that the server sends; read back with getLong. */
    public static void putLimit(String key, long value) {
        putLong(key, value);
    }

    public static long getLong(String key, long defValue) {
        return getLongValue(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** Reads a value stored either as a long or as an int. */
    public static long getLongValue(String key, long defValue) {
        // Accepts any stored number type: setUserInfoCacheDuration writes an int, and
        // getCacheTimeout reads it back here as a long. Floats are truncated toward zero.
        Object value = prefs().getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return defValue;
    }

    public static long read(String key, long defValue) {
        return getLongValue(key, defValue);
    }

    public static void write(String key, long value) {
        putLong(key, value);
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void clearKey(String key) {
        remove(key);
    }

    /** Clears every setting; with sync the clear is written before this returns. */
    public static void clearAll(boolean sync) {
        // Clearing also removes the privacy-agreement flag, so isPrivacyAgreed() and isReady()
        // return false afterwards until setAgreed(true) is called.
        SharedPreferences.Editor editor = prefs().edit().clear();
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static boolean isPrivacyAgreed() {
        return getBoolean(KEY_AGREED, false);
    }

    public static boolean isPrivacyConfirmed() {
        return isPrivacyAgreed();
    }

    public static boolean isAgreed() {
        return isPrivacyAgreed();
    }

    public static boolean isProtocolAgreed() {
        return isPrivacyAgreed();
    }

    public static boolean isAgreementChecked() {
        return isPrivacyAgreed();
    }

    public static void setAgreed(boolean agreed) {
        // commit() writes synchronously, unlike the other setters, so the agreement is on disk by
        // the time this returns.
        prefs().edit().putBoolean(KEY_AGREED, agreed).commit();
    }

    public static void setAgreementAccepted(boolean accepted) {
        setAgreed(accepted);
    }

    public static void setPolicyAccepted(boolean accepted) {
        setAgreed(accepted);
    }

    public static int getLastVersionCode() {
        // Returns 0 when no version code has ever been saved.
        return getInt(KEY_VERSION_CODE, 0);
    }

    public static void saveVersionCode(int versionCode) {
        putInt(KEY_VERSION_CODE, versionCode);
    }

    /** Seconds a cached user profile stays valid; negative when the server set none. */
    public static long getCacheTimeout() {
        // The default of -1 is the negative value that marks no duration set; see getLongValue for
        // how the stored int is read as a long.
        return getLongValue(KEY_USER_INFO_CACHE_DURATION, -1L);
    }

    public static void setUserInfoCacheDuration(int seconds) {
        putInt(KEY_USER_INFO_CACHE_DURATION, seconds);
    }

    public static String getRefreshText(String name, String defValue) {
        return getString(KEY_REFRESH_PREFIX + name, defValue);
    }

    public static void saveRefreshTime(String name, String time) {
        putString(KEY_REFRESH_PREFIX + name, time);
    }
}
