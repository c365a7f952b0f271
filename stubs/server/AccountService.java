// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import com.welrafen.kcrypt.KCryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement for accounts, sign-in and profile. Each reply is in the format
 * its caller reads: "code|..." text for the sign-in calls (AccountApi), letter-keyed JSON for the
 * profile page (LiveApiClient.parseMeInfo, encrypted), {"o","m","data"} for the rest. A request
 * without a user id is the user whose id the app sends, encrypted, in its c_user_id header.
 */
public final class AccountService {
    /** Verification codes by phone number or e-mail address, as the SMS and mail gateways would hold them. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Youngsters-mode passwords by device. */
    static final Map<String, String> YOUNGSTERS = new ConcurrentHashMap<>();
    /** Uploaded head photos by file name. */
    static final Map<String, byte[]> HEADS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_HEAD = new AtomicInteger(1);
    private static final Random RANDOM = new Random();
    private static final String PUSH_DEFAULT = "1|1|1|1|1|1|1|1|1|1|1";
    static final String HEAD_FOLDER = "/upload/head/";

    private AccountService() {
    }

    static void register() {
        for (String line : Server.data("accounts.tsv")) {
            String[] f = line.split("\t", -1);
            Users.User user = Users.get(f[0]);
            if (user != null) {
                user.phone = f.length > 1 ? f[1] : "";
                user.email = f.length > 2 ? f[2] : "";
                user.fields.put("signature", f.length > 3 ? f[3] : "");
                user.fields.put("city", f.length > 4 ? f[4] : "");
            }
        }
        Server.route("/api/TalentLogin", AccountService::talentLogin);
        Server.route("/api/SendVerifyCode", AccountService::sendVerifyCode);
        Server.route("/api/SendEmailCode", AccountService::sendEmailCode);
        Server.route("/api/RegisterPhoneUser", AccountService::registerPhoneUser);
        Server.route("/api/GetMeInfo", AccountService::meInfo);
        Server.route("/api/FindPassword", AccountService::findPassword);
        Server.route("/api/ModifyPassword", AccountService::modifyPassword);
        Server.route("/api/LoginOut", AccountService::loginOut);
        Server.route("/api/SupplyUserInfo", r -> {
            String error = saveProfile(r, caller(r).isEmpty() ? Users.find(r.param("account")) : Users.get(caller(r)));
            return error == null ? Reply.ok(null) : Reply.fail(1, error);
        });
        Server.route("/api/UpdateTalentUserInfo", r -> {
            String error = saveProfile(r, Users.get(caller(r)));
            return Reply.text(error == null ? "0|资料已保存" : "1|" + error);
        });
        Server.route("/api/UpdateUserInfoByType", AccountService::updateByType);
        Server.route("/api/UploadHeadPhoto", r -> {
            String url = storeHead(r.body);
            return url == null ? Reply.fail(1, "头像上传失败") : Reply.ok(url);
        });
        Server.prefix(HEAD_FOLDER, r -> {
            byte[] image = HEADS.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            return image == null ? Reply.status(404, "no head photo " + r.path) : Reply.bytes("image/jpeg", image);
        });
        Server.route("/api/BindingPhoneNumber", AccountService::bindPhone);
        Server.route("/api/CancleBinding", r -> {
            Users.User user = Users.get(caller(r));
            if (user == null || user.phone.isEmpty()) {
                return Reply.fail(1, "未绑定手机号");
            }
            user.phone = "";
            return Reply.ok(null);
        });
        Server.route("/api/ActivateUser", AccountService::activateUser);
        Server.route("/api/ComfirmUserProtocol", r -> {
            Users.User user = Users.get(caller(r));
            if (user == null || r.intParam("version", -1) < 0) {
                return Reply.text("1");
            }
            user.fields.put("protocol_" + r.param("type"), r.param("version"));
            return Reply.text("0");
        });
        Server.route("/api/GetUserPushSet", r -> {
            Users.User user = Users.get(caller(r));
            if (user == null) {
                return Reply.json("{\"o\":\"1\",\"m\":\"未登录\"}");
            }
            JSONObject json = new JSONObject();
            json.put("o", 0);
            json.put("a", user.fields.getOrDefault("push", PUSH_DEFAULT));
            json.put("b", 0);
            json.put("c", "");
            return Reply.json(json);
        });
        Server.route("/api/SetPush", r -> {
            Users.User user = Users.get(caller(r));
            String set = r.param("set");
            if (user == null || !set.matches("\\d+(\\|\\d+){8,10}")) {
                return Reply.text("1");
            }
            user.fields.put("push", set);
            return Reply.text("0");
        });
        Server.route("/api/ValidateLoginDevice", r -> {
            String id = r.userId();
            // No user named (the signed-out foreground check sends userId=0): nothing to refuse.
            boolean valid = id.isEmpty() || Users.get(id) != null;
            String reply = valid ? "{\"o\":0,\"m\":\"\"}"
                    : "{\"o\":1,\"m\":\"该帐号已不存在，请重新登录\"}";
            return Reply.bytes("application/octet-stream", KCryptor.encrypt(reply.getBytes(StandardCharsets.UTF_8)));
        });
        Server.route("/api/SetYoungstersPwd", r -> {
            String password = r.param("password").trim();
            if (password.isEmpty()) {
                return Reply.fail(1, "请输入密码");
            }
            YOUNGSTERS.put(r.param("deviceId"), password);
            return Reply.ok(null);
        });
        Server.route("/api/CloseYoungsters", r -> {
            String saved = YOUNGSTERS.get(r.param("deviceId"));
            if (saved == null) {
                return Reply.fail(1, "青少年模式未开启");
            }
            if (!saved.equals(r.param("password").trim())) {
                return Reply.fail(1, "密码错误");
            }
            YOUNGSTERS.remove(r.param("deviceId"));
            return Reply.ok(null);
        });
        Server.route("/api/FindBackPwdYoungsters", r ->
                takeCode(r.param("phoneNum"), r.param("code")) ? Reply.ok(null) : Reply.fail(5, "验证码错误"));
        // The app reads the code the other way round: 1 when the mode is off (it offers the
        // mode), 0 when it is on.
        Server.route("/api/GetYoungstersStatus", r ->
                Reply.result(YOUNGSTERS.containsKey(r.param("deviceId")) ? 0 : 1, "", null));
        Server.route("/api/GetNicknameList", AccountService::nicknameList);
        Server.route("/api/ThirdPartyLogin", r -> Reply.fail(1, "暂不支持第三方登录"));
        Server.route("/api/BindAccount", r -> {
            Users.User user = Users.get(caller(r));
            if (user == null || r.param("account").trim().isEmpty()) {
                return Reply.fail(1, "绑定失败");
            }
            user.fields.put("bound_" + r.param("account").trim(), "1");
            return Reply.ok(null);
        });
        Server.route("/api/GetAreaList", r -> {
            JSONArray areas = new JSONArray();
            for (String line : Server.data("areas.tsv")) {
                String[] f = line.split("\t");
                areas.put(new JSONObject().put("a1", f[0]).put("a2", f.length > 1 ? f[1] : ""));
            }
            return Reply.json(new JSONObject().put("o", 0).put("a", areas).put("b", Server.base()));
        });
        Server.route("/api/GetAdvertisingList", r -> Reply.json("{\"o\":0,\"a\":[]}"));
        Server.route("/api/GetMergeRecommendations", r -> {
            JSONArray list = new JSONArray();
            for (String id : r.param("merge_ids").split(",")) {
                Users.User user = Users.get(id);
                if (user != null) {
                    list.put(new JSONObject().put("userId", user.id).put("nickName", user.nickname).put("mergeTime", ""));
                }
            }
            return Reply.ok(list);
        });
        // the open ids come from the QQ/WeChat stand-ins, which name no account of this server
        Server.route("/api/MergeAppAccount", r -> Reply.fail(1, "没有可合并的账号"));
    }

    /** The user the request is for: its user id parameter, else the id in the app's c_user_id header. */
    static String caller(Request r) {
        String id = r.userId();
        if (id.isEmpty()) {
            String header = r.header("c_user_id");
            try {
                byte[] bytes = new byte[header.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(header.substring(2 * i, 2 * i + 2), 16);
                }
                id = new String(KCryptor.decrypt(bytes), StandardCharsets.UTF_8).trim();
            } catch (RuntimeException e) {
                id = "";
            }
        }
        return "0".equals(id) ? "" : id;
    }

    /** Generates, keeps and prints a code for the phone number or address (the gateway's part). */
    static String newCode(String to) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CODES.put(to, code);
        System.out.println("[server] " + (to.contains("@") ? "mail" : "sms") + " code " + code + " for " + to);
        return code;
    }

    /** True when the code is the one sent to that number or address; a right code is used up. */
    static boolean takeCode(String to, String code) {
        String sent = CODES.get(to.trim());
        if (sent == null || !sent.equals(code.trim())) {
            return false;
        }
        CODES.remove(to.trim());
        return true;
    }

    private static Users.User byPhone(String phone) {
        for (Users.User user : Users.all()) {
            if (!phone.isEmpty() && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The numeric login token the sign-in screens keep (UserSession.getToken): the account's user
     * id, which the app sends back as user_id (sign-in reminders, unfollow, push settings, the
     * agreement and friend lists).
     */
    private static String loginToken(Users.User user) {
        return user.id;
    }

    /**
     * "code|userId|nickname|area|token": every sign-in screen (ID/e-mail, phone, the account
     * switch) keeps the numeric login token as the session's token.
     */
    private static Reply talentLogin(Request r) {
        String account = r.param("account").trim();
        String password = r.param("password");
        String type = r.param("pwd_type");
        boolean phone = type.contains("|");
        if (account.isEmpty() || password.isEmpty()) {
            return Reply.text("1|请输入账号和密码");
        }
        Users.User user = phone ? byPhone(account) : Users.find(account);
        if (phone && type.startsWith("3|")) {
            boolean switching = r.intParam("login_from", 0) == 1;
            String sent = CODES.get(account);
            if (user != null && switching && password.equals(user.password)) {
                // the account switch sends the kept password
            } else if (sent == null) {
                return Reply.text("1|请先获取验证码");
            } else if (!sent.equals(password.trim())) {
                return Reply.text("1|验证码错误");
            } else if (user == null) {
                // a new number signs up with its code: the app sends it on to RegisterPhoneUser
                return Reply.text("-1|需要验证码");
            } else {
                CODES.remove(account);
            }
        } else if (user == null) {
            return Reply.text(phone ? "1|该手机号未注册" : "1|账号不存在");
        } else if (!user.password.equals(password)) {
            return Reply.text("1|密码错误");
        }
        user.fields.put("signedIn", "1");
        return Reply.text("0|" + user.id + "|" + user.nickname + "|" + user.area + "|" + loginToken(user));
    }

    private static Reply sendVerifyCode(Request r) {
        String phone = r.first("phoneNum", "phone").trim();
        if (!phone.matches("\\d{7,15}")) {
            return Reply.fail(1, "请输入正确的手机号码");
        }
        newCode(phone);
        return Reply.result(0, "验证码已发送", null);
    }

    /** Plain text: "0" when the code was sent, else the reason (AccountApi.requestEmailVerifyCode). */
    private static Reply sendEmailCode(Request r) {
        String email = r.param("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.text("邮箱格式不正确");
        }
        newCode(email);
        return Reply.text("0");
    }

    /**
     * Signs a phone number in with its code, making the account when the number is new:
     * "0|ok|accountId|agreement|token|nickname|0|name|avatar|phone|theme", or "1|reason" padded to the
     * eleven fields the phone screen reads.
     */
    private static Reply registerPhoneUser(Request r) {
        String phone = r.param("phone").trim();
        if (!takeCode(phone, r.param("code"))) {
            return Reply.text("1|验证码错误|||||||||");
        }
        Users.User user = byPhone(phone);
        if (user == null) {
            user = Users.create();
            user.account = phone;
            user.phone = phone;
            user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }
        user.fields.put("signedIn", "1");
        return Reply.text("0|ok|" + user.id + "|" + user.fields.getOrDefault("protocol_1", "0") + "|" + loginToken(user) + "|"
                + user.nickname + "|0|" + user.nickname + "|" + head(user) + "|" + phone + "|0");
    }

    private static String head(Users.User user) {
        return user.fields.getOrDefault("head", "");
    }

    /**
     * The signed-in user's profile, encrypted. LiveApiClient.parseMeInfo reads the letter keys at
     * the top (a id, b nickname, v avatar, d city, e signature, r level); AccountApi.getUserProfile
     * reads model.ServerInfo's fields in "data".
     */
    private static Reply meInfo(Request r) throws Exception {
        Users.User user = Users.get(caller(r));
        JSONObject json = new JSONObject();
        if (user == null) {
            json.put("o", "1");
            json.put("m", "用户不存在");
        } else {
            String city = user.fields.getOrDefault("city", "");
            json.put("o", 0);
            json.put("m", "ok");
            json.put("a", user.id);
            json.put("b", user.nickname);
            json.put("v", head(user));
            json.put("d", city);
            json.put("e", user.fields.getOrDefault("signature", ""));
            json.put("r", "1");
            json.put("z", "0");
            JSONObject data = new JSONObject();
            data.put("userId", user.id);
            data.put("accountId", user.id);
            data.put("displayId", user.account);
            data.put("account", user.account);
            data.put("idModifiable", user.account.matches("[a-zA-Z][a-zA-Z0-9_]{5,19}") ? 0 : 1);
            data.put("nickName", user.nickname);
            data.put("userName", user.nickname);
            data.put("gender", user.gender);
            data.put("sex", user.gender);
            data.put("province", user.area);
            data.put("city", city);
            data.put("area", user.area);
            data.put("intro", user.fields.getOrDefault("signature", ""));
            data.put("headUrl", head(user));
            data.put("avatarUrl", head(user));
            data.put("phone", user.phone);
            data.put("profileFlag", user.nickname.isEmpty() ? "0" : "1");
            json.put("data", data);
        }
        return Reply.bytes("application/octet-stream", KCryptor.encrypt(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Sets a new password after checking the code sent to the account's e-mail (kind 2) or phone. */
    private static Reply findPassword(Request r) {
        String account = r.param("account").trim();
        Users.User user = "2".equals(r.param("kind")) ? Users.find(account) : byPhone(account);
        if (user == null) {
            return Reply.fail(1, "账号不存在");
        }
        if (r.param("password").trim().isEmpty()) {
            return Reply.fail(1, "请输入新密码");
        }
        if (!takeCode(account, r.param("code"))) {
            return Reply.fail(1, "验证码错误");
        }
        user.password = r.param("password");
        return Reply.ok(user.id);
    }

    private static Reply modifyPassword(Request r) {
        Users.User user = Users.get(caller(r));
        String old = r.first("oldPwd", "old_pwd", "oldPassword", "old_password");
        String now = r.first("newPwd", "new_pwd", "newPassword", "new_password", "pwd", "password");
        if (user == null) {
            return Reply.fail(1, "请先登录");
        }
        if (!user.password.equals(old)) {
            return Reply.fail(1, "原密码错误");
        }
        if (now.isEmpty()) {
            return Reply.fail(1, "请输入新密码");
        }
        user.password = now;
        return Reply.ok(null);
    }

    private static Reply loginOut(Request r) {
        Users.User user = Users.get(caller(r));
        if (user == null) {
            return Reply.text("1");
        }
        user.fields.put("signedIn", "0");
        return Reply.text("0");
    }

    /** Stores the registration or activation form (nickname, gender, province, city, head); the error, or null. */
    private static String saveProfile(Request r, Users.User user) {
        if (user == null) {
            return "请先登录";
        }
        String nickname = r.param("nickname").trim();
        if (nickname.isEmpty()) {
            return "请输入昵称";
        }
        user.nickname = nickname;
        if (!r.param("gender").isEmpty()) {
            user.gender = r.param("gender");
        }
        if (!r.param("province").isEmpty()) {
            user.area = r.param("province");
        }
        if (!r.param("city").isEmpty()) {
            user.fields.put("city", r.param("city"));
        }
        if (!r.param("signature").isEmpty()) {
            user.fields.put("signature", r.param("signature"));
        }
        if (!r.param("head").isEmpty()) {
            String url = storeHead(Base64.getMimeDecoder().decode(r.param("head")));
            if (url != null) {
                user.fields.put("head", url);
            }
        }
        return null;
    }

    /** Keeps an uploaded head photo and answers its address, or null when there is none. */
    static String storeHead(byte[] image) {
        if (image == null || image.length == 0) {
            return null;
        }
        String name = "head" + NEXT_HEAD.getAndIncrement() + ".jpg";
        HEADS.put(name, image);
        return Server.base() + HEAD_FOLDER + name;
    }

    /**
     * The profile editor's fields, with the user's pay secret: 1 gender, 2 area "province|city",
     * 5 nickname, 6 head photo address, 7 account ID.
     */
    private static Reply updateByType(Request r) {
        Users.User user = Users.get(caller(r));
        String value = r.param("value").trim();
        if (user == null) {
            return Reply.fail(1, "请先登录");
        }
        if (value.isEmpty()) {
            return Reply.fail(1, "内容不能为空");
        }
        if (!PayService.verified(user.id, r.param("pay_secret"))) {
            return Reply.fail(1, "校验码错误");
        }
        switch (r.intParam("type", 0)) {
            case 1:
                user.gender = value;
                break;
            case 2: {
                String[] parts = value.split("\\|", 2);
                user.area = parts[0];
                user.fields.put("city", parts.length > 1 ? parts[1] : "");
                break;
            }
            case 5:
                user.nickname = value;
                break;
            case 6:
                user.fields.put("head", value);
                break;
            case 7: {
                Users.User other = Users.find(value);
                if (other != null && other != user) {
                    return Reply.fail(1, "该ID已被使用");
                }
                user.account = value;
                break;
            }
            default:
                return Reply.fail(1, "不支持的资料类型");
        }
        return Reply.ok(null);
    }

    private static Reply bindPhone(Request r) {
        Users.User user = Users.get(caller(r));
        String phone = r.param("phoneNum").trim();
        if (user == null) {
            return Reply.fail(1, "请先登录");
        }
        Users.User other = byPhone(phone);
        if (other != null && other != user) {
            return Reply.fail(1, "该手机号已绑定其他账号");
        }
        if (!takeCode(phone, r.param("code"))) {
            return Reply.fail(1, "验证码错误");
        }
        user.phone = phone;
        if (!r.param("pwd").isEmpty()) {
            user.password = r.param("pwd");
        }
        return Reply.ok(null);
    }

    /** Binds an e-mail address (BindingEmailActivity): plain "0", else the reason. */
    private static Reply activateUser(Request r) {
        Users.User user = Users.get(caller(r));
        String mail = r.param("mail").trim();
        if (user == null) {
            return Reply.text("请先登录");
        }
        Users.User other = Users.find(mail);
        if (other != null && other != user) {
            return Reply.text("该邮箱已绑定其他账号");
        }
        if (!takeCode(mail, r.param("code"))) {
            return Reply.text("验证码错误");
        }
        user.email = mail;
        if (!r.param("password").isEmpty()) {
            user.password = r.param("password");
        }
        return Reply.text("0");
    }

    /** The titles of relation type c: {"o":0,"a":type,"b":[{"a":id,"b":title}],"c":more,"d":heading}. */
    private static Reply nicknameList(Request r) throws Exception {
        String type = r.param("c").trim();
        JSONArray items = new JSONArray();
        for (String line : Server.data("nicknames.tsv")) {
            String[] f = line.split("\t");
            if (f.length == 3 && f[0].equals(type)) {
                items.put(new JSONObject().put("a", Integer.parseInt(f[1])).put("b", f[2]));
            }
        }
        if (items.length() == 0) {
            return Reply.fail(1, "没有可用的称呼");
        }
        JSONObject json = new JSONObject();
        json.put("o", 0);
        json.put("a", Integer.parseInt(type));
        json.put("b", items);
        json.put("c", false);
        json.put("d", "选择称呼");
        return Reply.json(json);
    }
}
