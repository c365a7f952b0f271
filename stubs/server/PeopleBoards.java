// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's replacement: a user's space, level and rank card, tasks, the sign-in list
 * and its reminder, the rooms a user does not want to see and the QR code card. Levels and task
 * progress are counted from what the user did on this server (fans, follows, messages sent).
 */
final class PeopleBoards {
    /** The sign-in reminder of each user (push_set 1 on, 0 off). */
    static final Map<String, Map<String, String>> SIGN_TIPS = new ConcurrentHashMap<>();
    private static final String SIGN_TEXT = "$time$ 该签到了";
    private static final int SIGN_AHEAD_SECONDS = 600;
    /** Rooms each user does not want to see: room id to its seed row. */
    static final Map<String, Map<String, String[]>> NO_SEE = new ConcurrentHashMap<>();
    /** The tasks whose reward each user has received. */
    private static final Map<String, Set<String>> REWARDED = new ConcurrentHashMap<>();

    private PeopleBoards() {
    }

    static void register() {
        for (String line : Server.data("people-nosee.tsv")) {
            String[] f = line.split("\t");
            NO_SEE.computeIfAbsent(f[0], k -> new java.util.LinkedHashMap<>()).put(f[2], f);
        }
        Server.route("/api/GetUsespaceInfo", PeopleBoards::space);
        Server.route("/api/GetMeRankInfo", PeopleBoards::rankCard);
        Server.route("/api/GetUserLevelInfo", PeopleBoards::levelInfo);
        Server.route("/api/GetTaskList", PeopleBoards::tasks);
        Server.route("/api/ReceiveTaskReward", PeopleBoards::taskReward);
        Server.route("/api/GetSignList", PeopleBoards::signList);
        Server.route("/api/SaveSignTip", PeopleBoards::signTip);
        Server.route("/api/GetNoSeeList", PeopleBoards::noSeeList);
        Server.route("/api/ChangeNoState", PeopleBoards::changeNoState);
        Server.route("/api/GetQrCode", PeopleBoards::qrCode);
        Server.route("/api/MyHompePageInfo", PeopleBoards::homePage);
        Server.route("/api/UpdateUserLevel", PeopleBoards::updateLevel);
        Server.route("/api/UploadTalentspaceBg", PeopleBoards::uploadSpaceBackground);
        Server.prefix("/people/level/", req -> Reply.bytes("image/png", Media.png(36, 16, Media.colourOf(req.path))));
        Server.prefix("/people/spacebg/", req -> {
            byte[] picture = SPACE_BACKGROUNDS.get(req.path.substring("/people/spacebg/".length()));
            return picture == null ? Reply.status(404, "没有这张背景图") : Reply.bytes("image/png", picture);
        });
        Server.route("/api/PublicMsgShowOption", req -> Reply.json(PeopleService.obj("o", 0,
                "a", String.join("|", Server.data("people-public-msg-options.tsv")).replaceAll("\\s+", ""))));
        Server.route("/api/Help", req -> Reply.bytes("text/html; charset=utf-8", PeopleService.utf8(
                "<html><body>" + String.join("<br>", Server.data("people-help.txt")) + "</body></html>")));
        PeopleRanks.register();
        PeopleStars.register();
    }

    static int sentMessages(String userId) {
        int count = 0;
        for (PeopleChat.Message message : PeopleChat.MESSAGES) {
            count += message.from.equals(userId) ? 1 : 0;
        }
        return count;
    }

    /** Experience: 10 a fan, 2 a follow, 1 a private message sent. */
    static int exp(String userId) {
        return PeopleService.fansOf(userId).size() * 10 + PeopleService.follows(userId).size() * 2 + sentMessages(userId);
    }

    /** Level 1 from 0, one more for every 20 experience. */
    static int level(String userId) {
        return 1 + exp(userId) / 20;
    }

    /** The space backgrounds uploaded, by file name (user id and .png or .gif). */
    static final Map<String, byte[]> SPACE_BACKGROUNDS = new ConcurrentHashMap<>();

    /** ServerApi.buildBackgroundBody: user id, picture length, the picture, a short gif flag (1 gif). */
    private static Reply uploadSpaceBackground(Request req) {
        int[] head = PeopleService.ints(req.body, 2);
        String userId = String.valueOf(head[0]);
        int length = head[1];
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "用户不存在"));
        }
        if (length <= 0 || length > req.body.length - 8) {
            return Reply.json(PeopleService.obj("o", 1, "m", "图片为空"));
        }
        boolean gif = req.body.length >= 10 + length && req.body[8 + length] == 1;
        String name = userId + (gif ? ".gif" : ".png");
        SPACE_BACKGROUNDS.put(name, java.util.Arrays.copyOfRange(req.body, 8, 8 + length));
        Users.get(userId).fields.put("spaceBackground", name);
        return Reply.json(PeopleService.obj("o", 0, "url", Server.base() + "/people/spacebg/" + name));
    }

    /** The level each user was last told of by UpdateUserLevel. */
    static final Map<String, Integer> TOLD_LEVEL = new ConcurrentHashMap<>();

    /**
     * LiveApiClient.parseUserLevel (encrypted): "2" when the level is the one last told, else "0"
     * with a the level, b and c the experience and that of the next level, d the gift of a level up.
     */
    private static Reply updateLevel(Request req) {
        String userId = req.userId();
        String reply;
        if (Users.get(userId) == null) {
            reply = PeopleService.obj("o", "1", "m", "用户不存在").toString();
        } else {
            int level = level(userId);
            Integer told = TOLD_LEVEL.put(userId, level);
            reply = told != null && told == level ? PeopleService.obj("o", "2").toString()
                    : PeopleService.obj("o", "0", "a", String.valueOf(level), "b", exp(userId), "c", level * 20,
                    "d", new JSONArray().put(PeopleService.obj("d1", 0, "d2", level * 10))).toString();
        }
        return Reply.bytes("application/octet-stream", com.welrafen.kcrypt.KCryptor.encrypt(PeopleService.utf8(reply)));
    }

    /** ServerApi.parseUserSpace: a id, b name, c head, d signature, g gender, h level, i fans, j follows. */
    private static Reply space(Request req) {
        Users.User user = Users.get(req.userId());
        if (user == null) {
            return Reply.json(PeopleService.obj("0", "1"));
        }
        String viewer = req.param("cur_user_id");
        return Reply.json(PeopleService.obj("a", user.id, "b", user.nickname, "c", PeopleService.headUrl(user.id),
                "d", user.fields.getOrDefault("signature", ""), "f", user.area, "g", user.gender,
                "h", String.valueOf(level(user.id)), "i", String.valueOf(PeopleService.fansOf(user.id).size()),
                "j", String.valueOf(PeopleService.follows(user.id).size()), "k", "0", "l", "0",
                "ismf", PeopleService.follows(viewer).contains(user.id) ? 1 : 0));
    }

    /** PlayerConfig.parse: "us" the user, "list" k/v rows, "rank" the level label, "tips". */
    private static Reply rankCard(Request req) {
        String userId = req.first("userId");
        Users.User user = Users.get(userId);
        if (user == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "用户不存在"));
        }
        int exp = exp(userId);
        JSONArray rows = new JSONArray();
        rows.put(PeopleService.obj("k", "等级", "v", "Lv." + level(userId)));
        rows.put(PeopleService.obj("k", "经验", "v", String.valueOf(exp)));
        rows.put(PeopleService.obj("k", "距离下一级", "v", String.valueOf(20 - exp % 20)));
        rows.put(PeopleService.obj("k", "粉丝", "v", String.valueOf(PeopleService.fansOf(userId).size())));
        rows.put(PeopleService.obj("k", "私信", "v", String.valueOf(sentMessages(userId))));
        return Reply.json(PeopleService.obj("o", 0, "tips", "每个粉丝10经验，每关注一人2经验，每条私信1经验，每20经验升一级",
                "us", PeopleService.obj("d", user.nickname, "c", PeopleService.headUrl(userId), "a", "", "b", 0),
                "list", rows, "rank", PeopleService.obj("a", "Lv." + level(userId), "aw", 0, "ah", 0)));
    }

    /**
     * The level table, read as a list under "a" (LiveRoomDataSource's RemoteLevelCfg) and cached by
     * RoomApi for LiveLevelManager: a1 id, ac icon, ad level number, ae type, ai icon width, af
     * status, ah name, ag description.
     */
    private static Reply levelInfo(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "用户不存在"));
        }
        JSONArray levels = new JSONArray();
        for (String line : Server.data("people-levels.tsv")) {
            String[] f = line.split("\t");
            levels.put(PeopleService.obj("a1", Integer.parseInt(f[0]), "ac", Server.base() + "/people/level/" + f[0] + ".png",
                    "ad", Integer.parseInt(f[1]), "ae", 0, "ai", 36, "af", 1, "ah", f[2], "ag", f[3]));
        }
        return Reply.json(PeopleService.obj("o", 0, "a", levels));
    }

    /**
     * LiveApiClient.parseTaskList: "a"/"b" the diamonds and gold the tasks give, "c" one row per
     * task of people-tasks.tsv (c8 name, c2 progress, c3 goal, c4 text, c7 done, c9 rewarded).
     */
    private static Reply tasks(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", "1"));
        }
        JSONArray rows = new JSONArray();
        int diamonds = 0;
        int gold = 0;
        for (String line : Server.data("people-tasks.tsv")) {
            String[] f = line.split("\t");
            int goal = Integer.parseInt(f[3]);
            int progress = Math.min(goal, progress(userId, f[2]));
            diamonds += Integer.parseInt(f[4]);
            gold += Integer.parseInt(f[5]);
            rows.put(PeopleService.obj("c8", f[1], "c1", "", "c2", String.valueOf(progress), "c3", String.valueOf(goal),
                    "c4", f[1] + "（" + progress + "/" + goal + "）", "c5", "", "c6", f[0],
                    "c7", progress >= goal ? "1" : "0", "c9", rewarded(userId).contains(f[0]) ? "1" : "0"));
        }
        return Reply.json(PeopleService.obj("o", "0", "a", String.valueOf(diamonds), "b", String.valueOf(gold), "c", rows));
    }

    private static Set<String> rewarded(String userId) {
        return REWARDED.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
    }

    /**
     * A finished task's reward, once, for the user the pay secret (verify_code) was issued to; the
     * amounts are not credited to the pay part's balance (a billing stand-in).
     */
    private static Reply taskReward(Request req) {
        String userId = req.param("user_id");
        String error = PayService.verified(userId, req.param("verify_code")) ? "任务未完成" : "校验码错误";
        for (String line : Server.data("people-tasks.tsv")) {
            String[] f = line.split("\t");
            if ("任务未完成".equals(error) && f[0].equals(req.param("task_id"))
                    && progress(userId, f[2]) >= Integer.parseInt(f[3])) {
                error = rewarded(userId).add(f[0]) ? null : "奖励已领取";
            }
        }
        return Reply.bytes("application/octet-stream", com.welrafen.kcrypt.KCryptor.encrypt(PeopleService.utf8(
                (error == null ? PeopleService.obj("o", 0) : PeopleService.obj("o", 1, "error_msg", error)).toString())));
    }

    private static int progress(String userId, String kind) {
        switch (kind) {
            case "follows":
                return PeopleService.follows(userId).size();
            case "fans":
                return PeopleService.fansOf(userId).size();
            case "messages":
                return sentMessages(userId);
            default:
                return 0;
        }
    }

    /** WebViewController.parseSongDetail: "b" the seven days (i id, t title, o order), "r" the reminder. */
    /**
     * The sign-in reminder times (data/people-sign.tsv: id, time) with the user's choice, read by
     * WebViewController.parseSongDetail: w reminder text, r seconds ahead, u sign page, b the times.
     */
    private static Reply signList(Request req) {
        String userId = PeopleService.askerOf(req.param("user_id"));
        if (userId == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "用户不存在"));
        }
        Map<String, String> chosen = SIGN_TIPS.getOrDefault(userId, Map.of());
        JSONArray times = new JSONArray();
        for (String line : Server.data("people-sign.tsv")) {
            String[] f = line.split("\t");
            times.put(PeopleService.obj("i", f[0], "t", f[1], "o", Integer.parseInt(chosen.getOrDefault(f[0], "0"))));
        }
        return Reply.json(PeopleService.obj("o", 0, "m", "", "w", SIGN_TEXT, "r", SIGN_AHEAD_SECONDS, "u", signUrl(), "b", times));
    }

    /**
     * Saves the chosen times ("id-selected|..."), answering as parseBasicInfo reads it, with the
     * chosen times in b ("08:30|20:00") for the boot receiver's reminders.
     */
    private static Reply signTip(Request req) {
        String userId = PeopleService.askerOf(req.param("user_id"));
        String set = req.param("push_set");
        if (userId == null || !set.matches("(\\d+-[01]\\|?)+")) {
            return Reply.json(PeopleService.obj("o", 1, "m", "设置失败"));
        }
        Map<String, String> chosen = new ConcurrentHashMap<>();
        for (String pair : set.split("\\|")) {
            String[] f = pair.split("-");
            chosen.put(f[0], f[1]);
        }
        SIGN_TIPS.put(userId, chosen);
        StringBuilder times = new StringBuilder();
        for (String line : Server.data("people-sign.tsv")) {
            String[] f = line.split("\t");
            if ("1".equals(chosen.get(f[0]))) {
                times.append(times.length() > 0 ? "|" : "").append(f[1]);
            }
        }
        return Reply.json(PeopleService.obj("o", 0, "m", "已保存", "w", SIGN_TEXT, "r", SIGN_AHEAD_SECONDS, "u", signUrl(), "b", times.toString()));
    }

    private static String signUrl() {
        return CoreService.config("web.freeReward");
    }

    /** ChatManager.getNoSeeList: b1 room, b2 name, b3 text, b4 account, b5 level, b6 members, b7 family. */
    private static Reply noSeeList(Request req) {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(PeopleService.obj("o", 1, "m", "用户不存在"));
        }
        JSONArray rows = new JSONArray();
        for (String[] f : NO_SEE.getOrDefault(userId, Map.of()).values()) {
            rows.put(PeopleService.obj("b1", f[2], "b2", f[3], "b3", f[4], "b4", f[5], "b5", f[6], "b6", Integer.parseInt(f[7]), "b7", f[1]));
        }
        return Reply.json(PeopleService.obj("o", 0, "m", "", "a", "ID:", "b", rows));
    }

    /** op 2: see the room again. */
    private static Reply changeNoState(Request req) {
        Map<String, String[]> rooms = NO_SEE.getOrDefault(req.param("userId"), Map.of());
        String[] room = rooms.get(req.param("rId"));
        if (!"2".equals(req.param("op")) || room == null || !room[1].equals(req.param("fId"))) {
            return Reply.json(PeopleService.obj("o", 1, "m", "没有屏蔽这个K歌房"));
        }
        rooms.remove(req.param("rId"));
        return Reply.json(PeopleService.obj("o", 0, "m", ""));
    }

    /** QRCodeActivity: type 1 a user's space (with the user's name), 0 a family, 2 a song. */
    private static Reply qrCode(Request req) {
        String id = req.param("id").trim();
        String type = req.param("type");
        Users.User user = "1".equals(type) ? Users.get(id) : null;
        if (id.isEmpty() || "1".equals(type) && user == null) {
            return Reply.status(404, "没有这个二维码");
        }
        String url = Server.base() + "/people/share?type=" + type + "&id=" + id;
        return Reply.json(PeopleService.obj("o", 0, "qrCodeUrl", url,
                "iconUrl", user == null ? "" : PeopleService.headUrl(user.id), "name", user == null ? "" : user.nickname));
    }

    /**
     * RecordListParser: the owner ("u"), the recordings of the user and of the users they follow
     * ("a"; with group_name only those of that follow group), "np" 1 when more pages follow and the
     * user's follow groups ("g").
     */
    private static Reply homePage(Request req) {
        String userId = req.userId();
        Users.User user = Users.get(userId);
        if (user == null) {
            return Reply.json(PeopleService.obj("o", "1", "m", "用户不存在"));
        }
        String group = req.param("group_name").trim();
        Set<String> members = null;
        if (!group.isEmpty()) {
            members = new java.util.HashSet<>();
            synchronized (PeopleService.GROUPS) {
                for (Map.Entry<String, String> each : PeopleService.groups(userId).entrySet()) {
                    if (each.getValue().equals(group)) {
                        members.addAll(PeopleService.GROUP_MEMBERS.getOrDefault(userId, Map.of()).getOrDefault(each.getKey(), Set.of()));
                    }
                }
            }
        }
        List<String[]> feed = new java.util.ArrayList<>();
        for (String line : Server.data("people-records.tsv")) {
            String[] r = line.split("\t");
            boolean followed = PeopleService.follows(userId).contains(r[1]);
            if (members == null ? followed || r[1].equals(userId) : members.contains(r[1])) {
                feed.add(r);
            }
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < feed.size() && rows.length() < size; i++) {
            String[] r = feed.get(i);
            rows.put(PeopleService.obj("a2", r[0], "a3", PeopleService.nick(r[1]) + "唱了《" + r[2] + "》", "a4", r[2],
                    "a5", r[0], "a7", "2026-12-01 20:00:00", "a8", 0, "a10", PeopleService.nick(r[1]),
                    "u1", r[1], "u2", PeopleService.nick(r[1]), "u3", PeopleService.headUrl(r[1])));
        }
        JSONArray groups = new JSONArray();
        synchronized (PeopleService.GROUPS) {
            for (String name : PeopleService.groups(userId).values()) {
                groups.put(name);
            }
        }
        return Reply.json(PeopleService.obj("o", "0", "u", PeopleService.obj("u1", userId, "u2", user.nickname,
                "u3", PeopleService.headUrl(userId)), "a", rows, "np", page * size < feed.size() ? 1 : 0, "g", groups));
    }
}
