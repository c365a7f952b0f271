/*
 * All requests share one lazily made HttpClientUtil; cancel can disconnect it from another thread,
 * and release also drops it, so the next request builds a fresh one. Most public methods pass
 * name/value pairs to post, which checks the network, builds and encrypts the form and decodes the
 * reply. The reply is then returned as text or read by result, data or code. Errors come back in
 * two ways: some methods throw NetworkException or DataException, while others catch them, print
 * the stack trace and return null, false or "-1", so callers must check each method's contract.
 */
package app.api;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import model.SongItem2;
import com.welrafen.kcrypt.KCryptor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import entity.MergeRecord;
import exception.DataException;
import exception.NetworkException;
import media.CloudRecord;
import model.ApiResult;
import model.ChatFriendItem;
import model.ServerInfo;
import model.ThirdPartyLoginResult;
import model.UserInfo;

/**
 * 账号接口：登录、注册、资料、关注与收藏。
 * <p>
 * Every request is a urlencoded form encrypted with KCryptor and posted; the reply is decrypted when
 * it is encrypted. Replies the callers split themselves ("code|..." or a bare code) come back as
 * text; the others are JSON {"o": code, "m": message, "data": ...}, whose data is read into the
 * model class.
 */
public class AccountApi {
    /**
     * One Gson serves every request; it keeps no per-call state, so concurrent calls can share it.
     */
    private static final Gson GSON = new Gson();

    /** 登录方式，随第三方登录一起发送 */
    public int loginMode;

    /**
     * volatile so cancel can read it without the lock, while client() and release change it under
     * the object's lock.
     */
    private volatile HttpClientUtil client = null;

    /** 取消进行中的请求 */
    public void cancel() {
        // Copied to a local so that a concurrent release cannot null it between the check and the
        // call.
        HttpClientUtil current = client;
        if (current != null) {
            current.disconnectAll();
        }
    }

    public synchronized void release() {
        cancel();
        // Dropping the client makes the next request create a new one through client().
        client = null;
    }

    public void reset() {
        release();
    }

    /** 账号或手机号登录，返回 {回复文本}，文本为 "code|userId|...|协议版本" */
    public Object[] talentLogin(String account, String password, String passwordType, int loginFrom)
            throws NetworkException {
        try {
            String reply = post(ApiEndpoint.TALENT_LOGIN, "account", account, "password", password,
                    "pwd_type", passwordType, "login_from", loginFrom);
            // The reply text is wrapped in a one-element array; an unreadable reply gives null,
            // while a missing network still throws NetworkException.
            return new Object[]{reply};
        } catch (DataException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ServerInfo getUserProfile(String userId) {
        try {
            // Any failure, network included, gives null, as does a reply with a nonzero code or no
            // data.
            return data(post(ApiEndpoint.GET_ME_INFO, "user_id", userId), ServerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<CloudRecord> searchCloudSongs(String userId, String page, String keyword)
            throws NetworkException, DataException {
        return data(post(ApiEndpoint.SEARCH_USER_RECORD, "user_id", userId, "page", page, "keyword", keyword),
                new TypeToken<ArrayList<CloudRecord>>() { }.getType());
    }

    public ArrayList<SongItem2> searchFavoriteSongs(String userId, String page, String keyword)
            throws NetworkException, DataException {
        return data(post(ApiEndpoint.SEARCH_FAVORITE_SONGS, "user_id", userId, "page", page, "keyword", keyword),
                new TypeToken<ArrayList<SongItem2>>() { }.getType());
    }

    /** 补充达人资料，返回 "code|message" */
    public String updateTalentUserInfo(String nickName, String gender, String province, String city,
                                       String birthday, Bitmap head, String signature, String email)
            throws NetworkException, DataException {
        // A null head bitmap leaves the head field out of the form, because encodeImage returns
        // null and post skips null values.
        return post(ApiEndpoint.UPDATE_TALENT_USER_INFO, "nickname", nickName, "gender", gender,
                "province", province, "city", city, "birthday", birthday, "head", encodeImage(head),
                "signature", signature, "email", email);
    }

    /** 补充注册资料，成功返回 null，失败返回要显示的错误信息 */
    public String supplyUserInfo(String nickName, String gender, String province, String city, Bitmap head,
                                 String account) throws NetworkException, DataException {
        ApiResult result = result(post(ApiEndpoint.SUPPLY_USER_INFO, "nickname", nickName, "gender", gender,
                "province", province, "city", city, "head", encodeImage(head), "account", account));
        // Success is null, so a failed reply without a message returns an empty string, which
        // callers can still tell apart from success.
        if (result.code == 0) {
            return null;
        }
        return result.message != null ? result.message : "";
    }

    public String importSinaSongs(String userId, int type) {
        try {
            return post(ApiEndpoint.IMPORT_SINA_SONGS, "user_id", userId, "type", type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ApiResult updateUserInfoByType(String userId, int type, String paySecret, String value)
            throws NetworkException, DataException {
        return result(post(ApiEndpoint.UPDATE_USER_INFO_BY_TYPE, "user_id", userId, "type", type,
                "pay_secret", paySecret, "value", value));
    }

    /** 上传头像，返回头像地址 */
    public String uploadHeadPhoto(byte[] imageData) throws NetworkException, DataException {
        // Checked here because this upload bypasses post: the raw image bytes, not a form, are
        // encrypted and sent as the body.
        ensureNetwork();
        try {
            byte[] reply = client().sendPostForBytes(UrlConfig.getUrlForPath(ApiEndpoint.UPLOAD_HEAD_PHOTO),
                    KCryptor.encrypt(imageData));
            ApiResult result = result(decode(reply));
            // On success the reply's data text is the head address; any other code gives null.
            return result.code == 0 ? result.data : null;
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw new DataException(e.getMessage());
        }
    }

    public ArrayList<MergeRecord> getMergeRecommendations(String mergeIds) throws NetworkException {
        try {
            return data(post(ApiEndpoint.GET_MERGE_RECOMMENDATIONS, "merge_ids", mergeIds),
                    new TypeToken<ArrayList<MergeRecord>>() { }.getType());
        } catch (DataException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 第三方账号登录 */
    public ThirdPartyLoginResult loginThirdParty(String type, String openId, String name, String gender,
                                                 String province, String city, String extra, String headUrl,
                                                 int loginFrom, boolean merge) throws NetworkException {
        try {
            // merge is sent as 1 or 0, and the loginMode field set beforehand by the caller goes
            // with every third-party login.
            return data(post(ApiEndpoint.THIRD_PARTY_LOGIN, "type", type, "open_id", openId, "name", name,
                    "gender", gender, "province", province, "city", city, "extra", extra, "head_url", headUrl,
                    "login_from", loginFrom, "merge", merge ? 1 : 0, "login_mode", loginMode),
                    ThirdPartyLoginResult.class);
        } catch (DataException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 用保存的第三方凭据重新登录 */
    public ServerInfo thirdPartyLogin(String accountType, String userId, String userName, String openId,
                                      String accessToken, String refreshToken, String unionId, String avatarUrl,
                                      int loginFrom, boolean merge) throws NetworkException, DataException {
        return data(post(ApiEndpoint.THIRD_PARTY_LOGIN, "type", accountType, "user_id", userId, "name", userName,
                "open_id", openId, "access_token", accessToken, "refresh_token", refreshToken,
                "union_id", unionId, "head_url", avatarUrl, "login_from", loginFrom, "merge", merge ? 1 : 0,
                "login_mode", loginMode), ServerInfo.class);
    }

    /** 合并两个账号，返回合并后的账号 id 列表 */
    public String mergeAppAccount(String androidOpenId, String iphoneOpenId) throws NetworkException {
        try {
            ApiResult result = result(post(ApiEndpoint.MERGE_APP_ACCOUNT, "android_open_id", androidOpenId,
                    "iphone_open_id", iphoneOpenId));
            // Only a zero code returns the data text; a readable failure and a DataException both
            // give null.
            return result.code == 0 ? result.data : null;
        } catch (DataException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 发送邮箱验证码，成功返回 "0"，否则返回原因 */
    public String requestEmailVerifyCode(String email) {
        try {
            return post(ApiEndpoint.SEND_EMAIL_CODE, "email", email);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 激活账号（绑定邮箱），成功返回 "0" */
    public String activateUser(String serverId, String mail, String password, String token, String secret,
                               String type, String phone, String areaCode, String sessionToken, String extra,
                               String code, String mode) throws NetworkException, DataException {
        return post(ApiEndpoint.ACTIVATE_USER, "server_id", serverId, "mail", mail, "password", password,
                "token", token, "secret", secret, "type", type, "phone", phone, "area_code", areaCode,
                "session_token", sessionToken, "extra", extra, "code", code, "mode", mode);
    }

    /** 短信验证码登录/注册，返回 "code|...|账号id|..." */
    public String registerPhoneUser(String phone, String areaCode, String code) {
        try {
            return post(ApiEndpoint.REGISTER_PHONE_USER, "phone", phone, "area_code", areaCode, "code", code);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ApiResult findPassword(String account, String password, String verifyCode, String accountKind,
                                  String areaNumber) throws NetworkException, DataException {
        return result(post(ApiEndpoint.FIND_PASSWORD, "account", account, "password", password,
                "code", verifyCode, "kind", accountKind, "area_code", areaNumber));
    }

    /** true 表示该设备上的登录已失效，需要重新登录 */
    public boolean validateLoginDevice(String userId, String accountType) {
        try {
            // Inverted: a successful check means the login is still valid and gives false; if the
            // server cannot be reached or read, the result is also false.
            return !isSuccess(post(ApiEndpoint.VALIDATE_LOGIN_DEVICE, "user_id", userId, "type", accountType));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ApiResult checkSongStatus(String token, String songId) {
        try {
            return result(post(ApiEndpoint.CHECK_SONG_STATUS, "token", token, "song_id", songId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<ChatFriendItem> getFollowList(String userId, int page, int pageSize)
            throws NetworkException, DataException {
        return data(post(ApiEndpoint.GET_FOLLOW_LIST, "user_id", userId, "page", page, "page_size", pageSize),
                new TypeToken<ArrayList<ChatFriendItem>>() { }.getType());
    }

    public ArrayList<ChatFriendItem> getFansList(String userId, int page, int pageSize)
            throws NetworkException, DataException {
        return data(post(ApiEndpoint.GET_FANS_LIST, "user_id", userId, "page", page, "page_size", pageSize),
                new TypeToken<ArrayList<ChatFriendItem>>() { }.getType());
    }

    public ApiResult addFavorite(String token, String recordId) {
        try {
            return result(post(ApiEndpoint.ADD_FAVORITE, "token", token, "record_id", recordId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 删除收藏，返回结果码文本，"-1" 表示失败 */
    public String deleteFavorite(String userId, String recordId) {
        try {
            // code() turns a missing "o" or an unparseable reply into "-1", the same value this
            // method returns when the request itself fails.
            return code(post(ApiEndpoint.DEL_FAVORITE, "user_id", userId, "record_id", recordId));
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    public ApiResult addAttention(String userId, String targetId) {
        try {
            return result(post(ApiEndpoint.ADD_ATTENTION, "user_id", userId, "target_id", targetId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 取消关注，返回结果码文本，"-1" 表示失败 */
    public String cancelAttention(String userId, String targetId, String remark) {
        try {
            return code(post(ApiEndpoint.CANCEL_ATTENTION, "user_id", userId, "target_id", targetId, "remark", remark));
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    public UserInfo getWechatUserInfo(String openIdOrAppId, String tokenOrCode) throws NetworkException, DataException {
        return data(post(ApiEndpoint.GET_WECHAT_USER_INFO, "id", openIdOrAppId, "token", tokenOrCode), UserInfo.class);
    }

    /** 会员状态码，取不到时为 0 */
    public int getVipStatus() throws NetworkException, DataException {
        ApiResult result = result(post(ApiEndpoint.GET_VIP_STATUS));
        // A nonzero code or missing data counts as status 0; data that is not an integer after
        // trimming is a DataException. For example, " 2 " gives 2, while "vip" throws.
        if (result.code != 0 || result.data == null) {
            return 0;
        }
        try {
            return Integer.parseInt(result.data.trim());
        } catch (NumberFormatException e) {
            throw new DataException(result.data);
        }
    }

    /** The signed-in user accepted this version of the live room agreement; posted on a thread of its own. */
    public void acceptLiveAgreement(Object agreementId) {
        // The user id is read on the calling thread before the request thread starts; any failure
        // on that thread is only printed.
        final String userId = app.chorus.download.UserSession.getInstance().getUserId();
        new Thread(() -> {
            try {
                post(ApiEndpoint.ACCEPT_LIVE_AGREEMENT, "user_id", userId, "agree_version", agreementId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Synchronized so two threads making the first request cannot each create a client.
     */
    private synchronized HttpClientUtil client() {
        if (client == null) {
            client = new HttpClientUtil();
        }
        return client;
    }

    private static void ensureNetwork() throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
    }

    /** Posts the name/value pairs to the endpoint and returns the reply text. */
    private String post(ApiEndpoint endpoint, Object... nameValues) throws NetworkException, DataException {
        ensureNetwork();
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are read two at a time; a trailing unpaired name is ignored and a pair whose
            // value is null is left out. For example, ("a", 1, "b", null, "c", "x y") gives
            // a=1&c=x+y.
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                if (nameValues[i + 1] == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
            }
            // The whole form is encrypted as UTF-8 bytes and posted as the body; the endpoint's
            // full URL comes from UrlConfig.
            byte[] reply = client().sendPostForBytes(UrlConfig.getUrlForPath(endpoint),
                    KCryptor.encrypt(form.toString().getBytes("UTF-8")));
            // Decode errors stay DataException; an IOException from the request becomes
            // NetworkException, and any other failure becomes a DataException carrying its
            // message.
            return decode(reply);
        } catch (DataException e) {
            throw e;
        } catch (java.io.IOException e) {
            throw new NetworkException();
        } catch (Exception e) {
            throw new DataException(e.getMessage());
        }
    }

    private static String decode(byte[] reply) throws DataException {
        // A missing or empty body is a DataException, so the parsers below never see empty text.
        if (reply == null || reply.length == 0) {
            throw new DataException();
        }
        // Replies that KCryptor does not recognise as encrypted are read as plain UTF-8, so the
        // server may answer either way.
        if (KCryptor.isEncrypted(reply)) {
            reply = KCryptor.decrypt(reply);
        }
        try {
            return new String(reply, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new DataException(e.getMessage());
        }
    }

    private static ApiResult result(String reply) throws DataException {
        try {
            JSONObject json = new JSONObject(reply);
            ApiResult result = new ApiResult();
            // A missing "o" gives -1, so a reply without a code counts as a failure; errorMsg
            // mirrors message for callers that read either field.
            result.code = json.optInt("o", -1);
            result.message = json.optString("m", null);
            result.errorMsg = result.message;
            Object data = json.opt("data");
            // Both JSON null and a missing data field become null; objects and arrays keep their
            // JSON text for data() to parse.
            result.data = data == null || data == JSONObject.NULL ? null : data.toString();
            return result;
        } catch (Exception e) {
            throw new DataException(e.getMessage());
        }
    }

    private static boolean isSuccess(String reply) throws DataException {
        return result(reply).code == 0;
    }

    private static String code(String reply) {
        try {
            // Only the code is kept and the message is dropped; unreadable JSON gives "-1" instead
            // of throwing.
            return String.valueOf(new JSONObject(reply).optInt("o", -1));
        } catch (Exception e) {
            return "-1";
        }
    }

    /** The "data" of a successful reply read into the type; null when the reply reports a failure. */
    private static <T> T data(String reply, Type type) throws DataException {
        ApiResult result = result(reply);
        // A failure code and missing data both give null rather than an exception, so callers
        // cannot tell a refused request from an empty result.
        if (result.code != 0 || result.data == null) {
            return null;
        }
        try {
            // Gson reads the data text into the requested type, either a model class or a
            // TypeToken type for lists; a mismatch becomes a DataException.
            return GSON.fromJson(result.data, type);
        } catch (Exception e) {
            throw new DataException(e.getMessage());
        }
    }

    private static String encodeImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, then Base64 without line breaks, so the image stays a single form
        // value after URL encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
