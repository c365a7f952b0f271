package app.chorus.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import app.database.AccountBindingDbHelper;
import app.ids.AppContext;
import app.util.Prefs;
import model.AccountInfo;
import model.ServerInfo;

/**
 * The signed-in user and the accounts used on this device, kept in SharedPreferences.
 * Nobody is signed in while the stored id is "0"; getUserId then answers "", as its callers test.
 */
public class UserSession {

    public static final String NO_USER = "0";

    private static final String FILE = "user_session";
    private static final String KEY_CURRENT = "current_user_id";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_ACCOUNTS = "account_ids";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LAST_PHONE = "last_phone";
    private static final String KEY_LAST_ACCOUNT = "last_account";

    public static volatile UserSession instance = new UserSession();

    /** Whether the server lets this user buy songs privately. */
    public volatile boolean supPrivateBuy;

    private volatile boolean loggingOut;

    private UserSession() {
    }

    public static UserSession getInstance() {
        UserSession session = instance;
        if (session == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
                session = instance;
            }
        }
        return session;
    }

    public static UserSession current() {
        return getInstance();
    }

    /** Drops the in-memory session; the stored one is read again on the next use. */
    public static synchronized void release() {
        instance = null;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            throw new IllegalStateException("UserSession used before the application exists");
        }
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private String read(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    private void write(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Reads the stored state once so later calls find it warm. */
    public void init() {
        getUserId();
    }

    // ---- current user ----

    public String getUserId() {
        String id = read(KEY_CURRENT, NO_USER);
        return TextUtils.isEmpty(id) || NO_USER.equals(id) ? "" : id;
    }

    public String userId() {
        return getUserId();
    }

    public String currentUserId() {
        return getUserId();
    }

    public String getCurrentUserId() {
        return getUserId();
    }

    public String getLoginUserId() {
        return getUserId();
    }

    /** The id as the room entry parses it: "0" when nobody is signed in. */
    public String loginUserId() {
        return TextUtils.isEmpty(getUserId()) ? NO_USER : getUserId();
    }

    public String getLoginId() {
        return getUserId();
    }

    public String getUid() {
        return getUserId();
    }

    public String getUId() {
        return getUserId();
    }

    public String getCurrentAccountId() {
        return getUserId();
    }

    public String getUserIdText() {
        return getUserId();
    }

    /** The session key that the server's push settings and room requests use: the signed-in user id. */
    public String getSessionId() {
        return getUserId();
    }

    public void setCurrentUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            userId = NO_USER;
        }
        prefs().edit()
                .putString(KEY_CURRENT, userId)
                .putLong("last_login_" + userId, System.currentTimeMillis() / 1000)
                .apply();
        if (!NO_USER.equals(userId)) {
            addAccount(userId);
        }
    }

    public void setActiveUser(String userId) {
        setCurrentUserId(userId);
        setLoginState(true);
    }

    /** The account switch's last step: userId becomes the signed-in user. */
    public void setCurrentAccount(String userId) {
        setActiveUser(userId);
    }

    public void switchUser(String userId) {
        setActiveUser(userId);
    }

    // ---- login state ----

    public boolean isLoggedIn() {
        return prefs().getBoolean(KEY_LOGGED_IN, false) && !TextUtils.isEmpty(getUserId());
    }

    /** True when someone is signed in and the given user id or token is theirs. */
    public boolean isLoggedIn(String idOrToken) {
        if (!isLoggedIn() || TextUtils.isEmpty(idOrToken)) {
            return false;
        }
        return idOrToken.equals(getUserId()) || idOrToken.equals(getToken());
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** false signs the current user out; the account stays in this device's list. */
    public void setLoginState(boolean loggedIn) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean(KEY_LOGGED_IN, loggedIn);
        if (!loggedIn) {
            editor.putString(KEY_CURRENT, NO_USER);
        }
        editor.apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        setLoginState(loggedIn);
    }

    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    public String getLoginType() {
        return read(KEY_LOGIN_TYPE, "");
    }

    /** Makes userId the signed-in user, remembering how they signed in. */
    public void recordLogin(String userId, String type) {
        write(KEY_LOGIN_TYPE, type);
        saveAccountType(userId, type);
        setActiveUser(userId);
    }

    public boolean isVip() {
        return prefs().getInt("vip_" + getUserId(), 0) > 0;
    }

    // ---- tokens ----

    public String getToken() {
        return read("token_" + getUserId(), "");
    }

    public String getUserToken() {
        return getToken();
    }

    public boolean isTokenValid(String token) {
        return !TextUtils.isEmpty(token) && isLoggedIn() && token.equals(getToken());
    }

    public void saveLoginToken(String userId, int token, int state) {
        prefs().edit()
                .putString("token_" + userId, String.valueOf(token))
                .putInt("state_" + userId, state)
                .apply();
        addAccount(userId);
    }

    /** Saves the login record of a sign-in (AccountInfo JSON) and makes userId the signed-in user. */
    public void saveUserToken(String userId, String tokenJson) {
        saveAccountInfo(userId, tokenJson);
    }

    // ---- accounts on this device ----

    private Set<String> accountIds() {
        String joined = read(KEY_ACCOUNTS, "");
        Set<String> ids = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(joined)) {
            ids.addAll(Arrays.asList(joined.split(",")));
        }
        return ids;
    }

    private void storeAccountIds(Set<String> ids) {
        write(KEY_ACCOUNTS, TextUtils.join(",", ids));
    }

    private synchronized void addAccount(String userId) {
        if (TextUtils.isEmpty(userId) || NO_USER.equals(userId)) {
            return;
        }
        Set<String> ids = accountIds();
        if (ids.add(userId)) {
            storeAccountIds(ids);
        }
    }

    /** The phone sign-in's name for saveLoginToken: the reply's fifth field is the login token. */
    public void saveUserId(String accountId, int token, int state) {
        saveLoginToken(accountId, token, state);
    }

    /** The recent-login switch's name for saveLoginToken. */
    public void saveAccount(String userId, int token, int state) {
        saveLoginToken(userId, token, state);
    }

    public void saveAccountType(String userId, String accountType) {
        write("account_type_" + userId, accountType);
        addAccount(userId);
    }

    public void updateAccountType(String userId, String accountType) {
        saveAccountType(userId, accountType);
    }

    /**
     * Saves the login record of a sign-in (AccountInfo JSON), stamped with this use's time, and
     * makes userId the signed-in user.
     */
    public void saveAccountInfo(String userId, String json) {
        if (TextUtils.isEmpty(userId) || NO_USER.equals(userId)) {
            return;
        }
        try {
            JSONObject record = new JSONObject(json);
            if (record.isNull("userId")) {
                record.put("userId", userId);
            }
            // the ID/e-mail sign-in writes how the user signed in as loginType, the account
            // switch reads it as accountType
            if (record.isNull("accountType") && !record.isNull("loginType")) {
                record.put("accountType", record.getString("loginType"));
            }
            record.put("lastUseTime", String.valueOf(System.currentTimeMillis()));
            json = record.toString();
        } catch (Exception e) {
            // not JSON: kept as given
        }
        write("account_info_" + userId, json);
        setActiveUser(userId);
    }

    public void saveAccountData(String userId, String account) {
        write("account_name_" + userId, account);
        addAccount(userId);
    }

    public void setAccount(String account) {
        write(KEY_LAST_ACCOUNT, account);
    }

    public void saveLastPhone(String phone) {
        write(KEY_LAST_PHONE, phone);
    }

    // ---- saved profiles (ServerInfo) and logins (AccountInfo), as JSON of their public fields ----

    private static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                json.put(field.getName(), field.get(bean));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    private static <T> T fromJson(String text, Class<T> type) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            T bean = type.newInstance();
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
                    continue;
                }
                if (field.getType() == int.class) {
                    field.setInt(bean, json.optInt(field.getName()));
                } else if (field.getType() == long.class) {
                    field.setLong(bean, json.optLong(field.getName()));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(bean, json.optBoolean(field.getName()));
                } else if (field.getType() == String.class) {
                    field.set(bean, json.optString(field.getName()));
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the server's profile of a user and adds the user to this device's accounts. */
    public void saveServerInfo(ServerInfo info) {
        if (info != null && TextUtils.isEmpty(info.userId)) {
            info.userId = info.accountId;
        }
        if (info == null || TextUtils.isEmpty(info.userId)) {
            return;
        }
        write("server_info_" + info.userId, toJson(info).toString());
        if (!TextUtils.isEmpty(info.nickName)) {
            saveNickname(info.nickName, info.userId);
        }
        String avatar = !TextUtils.isEmpty(info.avatarUrl) ? info.avatarUrl : info.headUrl;
        if (!TextUtils.isEmpty(avatar)) {
            write("avatar_" + info.userId, avatar);
        }
        addAccount(info.userId);
    }

    public ServerInfo getServerInfo(String userId) {
        return fromJson(read("server_info_" + userId, null), ServerInfo.class);
    }

    public ServerInfo getLocalAccount(String userId) {
        return getServerInfo(userId);
    }

    /** The saved profiles of every account used on this device. */
    public ArrayList<ServerInfo> getAccountList() {
        ArrayList<ServerInfo> list = new ArrayList<>();
        for (String id : accountIds()) {
            ServerInfo info = getServerInfo(id);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public ServerInfo getUserInfo(String userId) {
        return getServerInfo(userId);
    }

    public void saveUserInfo(ServerInfo info) {
        saveServerInfo(info);
    }

    /**
     * Updates the saved profile of userId with the edited fields; null fields keep their saved
     * values.
     */
    public void saveUserInfo(String nickName, String gender, String province, String city,
                             String headUrl, String intro, String sex, boolean activated, String userId) {
        ServerInfo info = getServerInfo(userId);
        if (info == null) {
            info = new ServerInfo();
            info.userId = userId;
        }
        if (nickName != null) info.nickName = nickName;
        if (gender != null) info.gender = gender;
        if (province != null) info.province = province;
        if (city != null) info.city = city;
        if (headUrl != null) info.headUrl = headUrl;
        if (intro != null) info.intro = intro;
        if (sex != null) info.sex = sex;
        saveServerInfo(info);
        if (activated) {
            saveProfile(userId, "1");
        }
    }

    /**
     * Saves the fields of the profile edit screen for userId; birthday and occupation, which the
     * saved profile has no place for, are kept beside it.
     */
    public void updateProfile(String nickName, String sex, String province, String city, String intro,
                              String birthday, String occupation, String headUrl, boolean activated,
                              String userId) {
        saveUserInfo(nickName, null, province, city, headUrl, intro, sex, activated, userId);
        if (birthday != null) write("birthday_" + userId, birthday);
        if (occupation != null) write("occupation_" + userId, occupation);
    }

    /** The song path kept beside userId's profile, sent as songPath when entering a room; null when none. */
    public String getSongPath(String userId) {
        return read("songPath_" + userId, null);
    }

    /** Makes a signed-in userId the current user and gives its saved profile. */
    public ServerInfo loadUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId) && !NO_USER.equals(userId)) {
            setCurrentUserId(userId);
        }
        return getServerInfo(userId);
    }

    /**
     * The first row of a table of the account binding database (third-party logins), its columns
     * after the row id in table order; null when the table does not exist or is empty.
     */
    public String[] queryTable(String table) {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null || TextUtils.isEmpty(table)) {
            return null;
        }
        SQLiteDatabase db = new AccountBindingDbHelper(context).getReadableDatabase();
        try {
            // The table name, checked against the schema first, is the one part that cannot be a
            // parameter.
            try (Cursor exists = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
                if (!exists.moveToFirst()) {
                    return null;
                }
            }
            try (Cursor cursor = db.query("\"" + table + "\"", null, null, null, null, null, "id", "1")) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                ArrayList<String> values = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (!"id".equals(cursor.getColumnName(i))) {
                        values.add(cursor.getString(i));
                    }
                }
                return values.toArray(new String[0]);
            }
        } finally {
            db.close();
        }
    }

    public String[] queryAccount(String table) {
        return queryTable(table);
    }

    /** The saved login of a user (stored by saveAccountInfo), or null. */
    public AccountInfo getAccountInfo(String userId) {
        return fromJson(read("account_info_" + userId, null), AccountInfo.class);
    }

    public AccountInfo getConnection(String userId) {
        return getAccountInfo(userId);
    }

    /** The saved logins of every account used on this device. */
    public ArrayList<AccountInfo> getConnectionList() {
        ArrayList<AccountInfo> list = new ArrayList<>();
        for (String id : accountIds()) {
            AccountInfo info = getAccountInfo(id);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public ArrayList<ServerInfo> accountList() {
        return getAccountList();
    }

    public ArrayList<AccountInfo> connectList() {
        return getConnectionList();
    }

    public ServerInfo findAccount(String userId) {
        return getServerInfo(userId);
    }

    public AccountInfo findConnection(String userId) {
        return getAccountInfo(userId);
    }

    /** Account names used on this device, the last one used first. */
    private ArrayList<String> accountNames() {
        ArrayList<String> names = new ArrayList<>();
        String last = read(KEY_LAST_ACCOUNT, null);
        if (!TextUtils.isEmpty(last)) {
            names.add(last);
        }
        for (String id : accountIds()) {
            String name = read("account_name_" + id, null);
            if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The account names used on this device that start with the typed text. */
    public ArrayList<String> getRecentLogins(String prefix) {
        ArrayList<String> result = new ArrayList<>();
        String p = prefix == null ? "" : prefix.trim();
        for (String name : accountNames()) {
            if (name.startsWith(p)) {
                result.add(name);
            }
        }
        return result;
    }

    public ArrayList<String> getSuggestions(String prefix) {
        return getRecentLogins(prefix);
    }

    /** The e-mail addresses used on this device that start with the typed text. */
    public ArrayList<String> getEmailSuggestions(String prefix) {
        ArrayList<String> result = new ArrayList<>();
        for (String name : getRecentLogins(prefix)) {
            if (name.contains("@")) {
                result.add(name);
            }
        }
        return result;
    }

    /** Stores the agreement version (user or business, by type) that userId accepted. */
    public void saveAgreement(String userId, int version, int type) {
        setProtocolVersion(userId + "_" + type, version, true);
    }

    public boolean isValidUser(String userId) {
        return !TextUtils.isEmpty(userId) && !NO_USER.equals(userId)
                && (userId.equals(getUserId()) || accountIds().contains(userId));
    }

    /** An account is expired when it was last used longer ago than the server's valid time (seconds). */
    public boolean isAccountExpired(String userId) {
        long validTime = Prefs.getLong("KURO_OK_ACCOUNT_VALIDE_TIME", 0);
        long lastLogin = prefs().getLong("last_login_" + userId, 0);
        return validTime > 0 && lastLogin > 0 && System.currentTimeMillis() / 1000 - lastLogin > validTime;
    }

    /** Forgets the stored login of userId, keeping the account in the list. */
    public void clearLoginInfo(String userId) {
        prefs().edit()
                .remove("token_" + userId)
                .remove("state_" + userId)
                .apply();
        if (userId != null && userId.equals(getUserId())) {
            setLoginState(false);
        }
    }

    /** Forgets everything stored for userId. */
    public synchronized void removeUserData(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        String suffix = "_" + userId;
        for (String key : prefs().getAll().keySet()) {
            if (key.endsWith(suffix)) {
                editor.remove(key);
            }
        }
        editor.apply();
        Set<String> ids = accountIds();
        if (ids.remove(userId)) {
            storeAccountIds(ids);
        }
        if (userId.equals(getUserId())) {
            prefs().edit().putString(KEY_CURRENT, NO_USER).putBoolean(KEY_LOGGED_IN, false).apply();
        }
    }

    public void deleteAccount(String userId) {
        removeUserData(userId);
    }

    public void removeAccount(String userId) {
        removeUserData(userId);
    }

    public void deleteAccountByName(String account) {
        if (account == null) {
            return;
        }
        for (String id : accountIds()) {
            if (account.equals(read("account_name_" + id, null))) {
                removeUserData(id);
            }
        }
    }

    // ---- flags ----

    public boolean isSessionSaved(String sessionId) {
        return "1".equals(read("session_flag_" + sessionId, null));
    }

    public void setSessionFlag(String sessionId, String flag) {
        write("session_flag_" + sessionId, flag);
    }

    public boolean hasLoginFlag(String userId) {
        return "1".equals(read("login_flag_" + userId, null));
    }

    public void setLoginFlag(String userId, String flag) {
        write("login_flag_" + userId, flag);
    }

    public void setBindFlag(String userId, String flag) {
        write("bind_flag_" + userId, flag);
    }

    public boolean hasProfile(String userId) {
        return !TextUtils.isEmpty(read("profile_" + userId, null));
    }

    public void saveProfile(String userId, String profileFlag) {
        write("profile_" + userId, profileFlag);
    }

    /** True while the user still has the default profile that activation made. */
    public boolean isUserDefaultAndActivate(String userId) {
        return isValidUser(userId) && "0".equals(read("profile_" + userId, "0"));
    }

    // ---- agreement versions ----

    public int getProtocolVersion(String key, int defValue) {
        return prefs().getInt("protocol_" + key, defValue);
    }

    /** Stores the agreed version; with commit it is written before this returns. */
    public void setProtocolVersion(String key, int version, boolean commit) {
        SharedPreferences.Editor editor = prefs().edit().putInt("protocol_" + key, version);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void saveProtocolVersion(String key, int version, boolean commit) {
        setProtocolVersion(key, version, commit);
    }

    /** The ID/e-mail sign-in's name for saveLoginToken: the reply's fifth field is the login token. */
    public void saveProtocolStatus(String userId, int token, int state) {
        saveLoginToken(userId, token, state);
    }

    public int getInt(String key, int defValue) {
        return getProtocolVersion(key, defValue);
    }

    public int getAgreedVersion(String key, int defValue) {
        return getProtocolVersion(key, defValue);
    }

    // ---- names and pictures ----

    public void saveNickname(String nickname, String userId) {
        write("nickname_" + userId, nickname);
    }

    public String getNickname(String userId) {
        return read("nickname_" + userId, "");
    }

    public String getNickName(String userId) {
        return getNickname(userId);
    }

    public String getUserName(String userId) {
        return getNickname(userId);
    }

    public String getUserNickname(String userId) {
        return getNickname(userId);
    }

    public void saveLoginInfo(String userId, String avatarUrl, String level, String levelTitle, int vipStatus) {
        prefs().edit()
                .putString("avatar_" + userId, avatarUrl)
                .putString("level_" + userId, level)
                .putString("level_title_" + userId, levelTitle)
                .putInt("vip_" + userId, vipStatus)
                .apply();
    }

    public String getAvatarUrl(String userId) {
        return read("avatar_" + userId, "");
    }

    public String getUserIcon(String userId) {
        return getAvatarUrl(userId);
    }

    public String getHeadUrl(String userId) {
        return getAvatarUrl(userId);
    }

    public String getHeadImageUrl(String userId) {
        return getAvatarUrl(userId);
    }

    public String getUserHeader(String userId) {
        return getAvatarUrl(userId);
    }

    public String getUserAvatar(String userId) {
        return getAvatarUrl(userId);
    }

    // ---- family ----

    public String getFamilyId() {
        return read("family_" + getUserId(), "");
    }

    public boolean hasFamily() {
        String id = getFamilyId();
        return !TextUtils.isEmpty(id) && !"0".equals(id);
    }
}
