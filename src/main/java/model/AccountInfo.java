/*
 * A saved login kept as public fields that callers fill directly. toJson turns it into JSON text,
 * serialize returns the same text, and canQuickLogin looks only at password.
 */
package model;

import org.json.JSONObject;

import org.json.JSONException;

public class AccountInfo {
    public String userId;
    public String state;
    public String account;
    public String password;
    public String loginType;
    public String serverFlag;
    public String email;
    public String type;
    public String accountType;
    public String displayId;
    public String areaCode;
    public String lastUseTime;
    public String phone;
    public String nickName;
    public String verifyType;
    public String headUrl;
    public String token;
    public String refreshToken;
    public String unionId;
    public String qqNickname;
    public String wechatNickname;
    public String weiboNickname;

    /** The account as JSON text, one key per field, for the saved account list. */
    public String toJson() {
        // JSONObject.put removes the key when the value is null, so fields that were never set are
        // left out of the text rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("state", state);
            json.put("account", account);
            json.put("password", password);
            json.put("loginType", loginType);
            json.put("serverFlag", serverFlag);
            json.put("email", email);
            json.put("type", type);
            json.put("accountType", accountType);
            json.put("displayId", displayId);
            json.put("areaCode", areaCode);
            json.put("lastUseTime", lastUseTime);
            json.put("phone", phone);
            json.put("nickName", nickName);
            json.put("verifyType", verifyType);
            json.put("headUrl", headUrl);
            json.put("token", token);
            json.put("refreshToken", refreshToken);
            json.put("unionId", unionId);
            json.put("qqNickname", qqNickname);
            json.put("wechatNickname", wechatNickname);
            json.put("weiboNickname", weiboNickname);
        } catch (JSONException e) {
            // put declares JSONException, and it is rethrown unchecked so callers of toJson need
            // no try block.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public String serialize() {
        return toJson();
    }

    /** A saved account logs in again by itself only when its password was kept. */
    public boolean canQuickLogin() {
        // An empty string counts as no password: "" gives false, while a single space gives true.
        return password != null && !password.isEmpty();
    }
}
