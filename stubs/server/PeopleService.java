// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's replacement for people, private chat, messages and leaderboards: follows and
 * fans, remark names, blacklists, follow groups and the friend search. Chat, mailbox and the
 * boards are in PeopleChat and PeopleBoards. State is kept by user id for one start.
 */
final class PeopleService {
    /** Who each user follows, in the order followed. */
    static final Map<String, Set<String>> FOLLOWS = new ConcurrentHashMap<>();
    /** Remark names a user gave to the users they follow. */
    static final Map<String, Map<String, String>> REMARKS = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> BLACKLIST = new ConcurrentHashMap<>();
    static final Map<String, String> BLACK_TIMES = new ConcurrentHashMap<>();
    /** Follow groups of each user: group id to name, and the members of each group id. */
    static final Map<String, Map<String, String>> GROUPS = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Set<String>>> GROUP_MEMBERS = new ConcurrentHashMap<>();
    private static int nextGroupId = 1;

    private PeopleService() {
    }

    static void register() {
        for (String line : Server.data("people-follows.tsv")) {
            String[] f = line.split("\t");
            follows(f[0]).add(f[1]);
        }
        for (String line : Server.data("people-groups.tsv")) {
            String[] f = line.split("\t");
            groups(f[0]).put(String.valueOf(nextGroupId++), f[1]);
        }
        Server.prefix("/people/head/", req -> Reply.bytes("image/png", Media.png(48, 48, Media.colourOf(req.path))));

        Server.route("/api/AddAttention", PeopleService::addAttention);
        Server.route("/api/CancelAttention", PeopleService::cancelAttention);
        Server.route("/api/GetFollowList", req -> Reply.ok(friendRows(follows(req.userId()), req)));
        Server.route("/api/GetFansList", req -> Reply.ok(friendRows(fansOf(req.userId()), req)));
        Server.route("/api/DelFans", PeopleService::delFans);
        Server.route("/api/KuroAddattentionremarkname", PeopleService::remark);
        Server.route("/api/FindFriends", PeopleService::findFriends);
        Server.route("/api/FindFriendsDefaultFriend", PeopleService::defaultFriends);
        Server.route("/api/AddBlackList", req -> blackList(req, true));
        Server.route("/api/DelBlackList", req -> blackList(req, false));
        Server.route("/api/GetUserBlacklist", PeopleService::getBlacklist);
        // the live room's shield list on entry (LiveRoomDataSource.getBlacklist): the ids comma-joined
        Server.route("/api/GetCurrentUserBlacklist", req -> Reply.json(obj("o", "0", "blackUser",
                String.join(",", new ArrayList<>(blacklist(req.userId()))))));
        Server.route("/api/CheckCurrentUserInBlacklist", PeopleService::checkBlacklist);
        Server.route("/api/GetUserGroup", PeopleService::getGroups);
        Server.route("/api/UpdateGroups", PeopleService::updateGroups);
        Server.route("/api/AddGroupUser", PeopleService::addGroupUser);
        PeopleChat.register();
        PeopleMail.register();
        PeopleRelations.register();
        PeopleBoards.register();
    }

    static Set<String> follows(String userId) {
        return FOLLOWS.computeIfAbsent(userId, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    static List<String> fansOf(String userId) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : FOLLOWS.entrySet()) {
            if (entry.getValue().contains(userId)) {
                fans.add(entry.getKey());
            }
        }
        fans.sort(null);
        return fans;
    }

    static Set<String> blacklist(String userId) {
        return BLACKLIST.computeIfAbsent(userId, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    static Map<String, String> groups(String userId) {
        return GROUPS.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    static String headUrl(String userId) {
        return Server.base() + "/people/head/" + userId + ".png";
    }

    static String nick(String userId) {
        Users.User user = Users.get(userId);
        return user == null ? userId : user.nickname;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The 4-byte little-endian ints the app's binary bodies start with (ByteUtil.intToBytes(x, false)). */
    static int[] ints(byte[] body, int count) {
        int[] values = new int[count];
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count && buffer.remaining() >= 4; i++) {
            values[i] = buffer.getInt();
        }
        return values;
    }

    static JSONObject obj(Object... nameValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                json.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    // ---- follows and fans ----

    private static Reply addAttention(Request req) {
        String userId = req.userId();
        String target = req.first("target_id", "targetId", "attentionUserId");
        if (Users.get(userId) == null || Users.get(target) == null || userId.equals(target)) {
            return Reply.fail(1, "关注失败");
        }
        if (!follows(userId).add(target)) {
            return Reply.fail(2, "已关注");
        }
        return Reply.ok(null);
    }

    private static Reply cancelAttention(Request req) {
        String userId = req.userId();
        String target = req.first("target_id", "targetId", "attentionUserId");
        if (!follows(userId).remove(target)) {
            return Reply.fail(1, "未关注");
        }
        Map<String, String> remarks = REMARKS.get(userId);
        if (remarks != null) {
            remarks.remove(target);
        }
        return Reply.ok(null);
    }

    /** One page of users as AccountApi reads ChatFriendItem (userId, nickName, headUrl, message, playUrl). */
    private static JSONArray friendRows(Iterable<String> ids, Request req) {
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        Map<String, String> remarks = REMARKS.getOrDefault(req.userId(), Map.of());
        JSONArray rows = new JSONArray();
        int index = 0;
        synchronized (ids) {
            for (String id : ids) {
                if (index++ < (page - 1) * size || rows.length() >= size) {
                    continue;
                }
                String name = remarks.containsKey(id) ? remarks.get(id) : nick(id);
                Users.User user = Users.get(id);
                rows.put(obj("userId", id, "nickName", name, "headUrl", headUrl(id),
                        "message", user == null ? "" : user.fields.getOrDefault("signature", user.area),
                        "playUrl", Server.base() + "/people/space?user_id=" + id));
            }
        }
        return rows;
    }

    /** Body: the user's id and the fan's id as ints (ServerApi.buildBlacklistBody); answers the bare code. */
    private static Reply delFans(Request req) {
        int[] ids = ints(req.body, 2);
        String userId = String.valueOf(ids[0]);
        String fan = String.valueOf(ids[1]);
        Set<String> fanFollows = FOLLOWS.get(fan);
        return Reply.text(fanFollows != null && fanFollows.remove(userId) ? "0" : "1");
    }

    private static Reply remark(Request req) {
        String userId = req.userId();
        String target = req.param("attUserId");
        String name = req.param("name").trim();
        if (!follows(userId).contains(target)) {
            return Reply.fail(1, "只能给关注的人设置备注名");
        }
        if (name.length() > 16) {
            return Reply.fail(1, "备注名太长");
        }
        Map<String, String> remarks = REMARKS.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
        if (name.isEmpty()) {
            remarks.remove(target);
        } else {
            remarks.put(target, name);
        }
        return Reply.ok(null);
    }

    // ---- finding friends ----

    /** TalentBangRepository.parseFriendList: "a" head prefix, "b" rows of b1 id, b2 head, b3 name, b4 text. */
    private static Reply findFriends(Request req) {
        String word = req.param("name").trim().toLowerCase();
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        int index = 0;
        for (Users.User user : Users.all()) {
            if (word.isEmpty() || !(user.nickname.toLowerCase().contains(word) || user.id.equals(word)
                    || user.account.equalsIgnoreCase(word))) {
                continue;
            }
            if (index++ >= (page - 1) * size && rows.length() < size) {
                rows.put(obj("b1", user.id, "b2", user.id + ".png", "b3", user.nickname, "b4", user.area));
            }
        }
        return Reply.json(obj("o", 0, "a", Server.base() + "/people/head/", "b", rows));
    }

    /** parseTopicList: the users the asker does not follow yet; b1 id, b2 name, b3 head, b4 text. */
    private static Reply defaultFriends(Request req) {
        String asker = askerOf(req.first("userId"));
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("size", 20));
        Set<String> followed = asker == null ? Set.of() : follows(asker);
        JSONArray rows = new JSONArray();
        int index = 0;
        for (Users.User user : Users.all()) {
            if (user.id.equals(asker) || followed.contains(user.id)) {
                continue;
            }
            if (index++ >= (page - 1) * size && rows.length() < size) {
                rows.put(obj("b1", user.id, "b2", user.nickname, "b3", user.id + ".png", "b4", user.area, "b5", "0", "b6", "0"));
            }
        }
        return Reply.json(obj("o", 0, "a", Server.base() + "/people/head/", "b", rows));
    }

    /** The user named by an id or by the token that sign-in handed out. */
    static String askerOf(String idOrToken) {
        if (Users.get(idOrToken) != null) {
            return idOrToken;
        }
        for (Users.User user : Users.all()) {
            if (!idOrToken.isEmpty() && idOrToken.equals(user.fields.get("token"))) {
                return user.id;
            }
        }
        return null;
    }

    // ---- blacklist ----

    /** Body: user id, black user id as ints; "0" or "1|reason". */
    private static Reply blackList(Request req, boolean add) {
        int[] ids = ints(req.body, 2);
        String userId = String.valueOf(ids[0]);
        String black = String.valueOf(ids[1]);
        if (Users.get(userId) == null || Users.get(black) == null) {
            return Reply.text("1|用户不存在");
        }
        if (add) {
            if (userId.equals(black)) {
                return Reply.text("1|不能把自己加入黑名单");
            }
            if (!blacklist(userId).add(black)) {
                return Reply.text("1|已在黑名单中");
            }
            BLACK_TIMES.put(userId + ":" + black, now());
            follows(black).remove(userId);
            follows(userId).remove(black);
            return Reply.text("0");
        }
        return Reply.text(blacklist(userId).remove(black) ? "0" : "1");
    }

    /** ServerApi.parseBlacklist: "a" rows of a1 id, a2 name, a3 head, a4 time, a5 gender, a6 level. */
    private static Reply getBlacklist(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(obj("o", "1"));
        }
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        JSONArray rows = new JSONArray();
        int index = 0;
        for (String id : new ArrayList<>(blacklist(userId))) {
            Users.User user = Users.get(id);
            if (index++ >= (page - 1) * size && rows.length() < size) {
                rows.put(obj("a1", id, "a2", user.nickname, "a3", headUrl(id), "a4",
                        BLACK_TIMES.getOrDefault(userId + ":" + id, ""), "a5", user.gender, "a6", "1"));
            }
        }
        return Reply.json(obj("o", "0", "a", rows));
    }

    /** BlackListManager.checkBlacklist: userId's list holding blackUserId gives blackUser 1 and the reason. */
    private static Reply checkBlacklist(Request req) {
        String owner = req.param("userId");
        String asker = req.param("blackUserId");
        if (Users.get(owner) == null) {
            return Reply.json(obj("o", 1, "m", "用户不存在"));
        }
        if (blacklist(owner).contains(asker)) {
            return Reply.json(obj("o", 0, "blackUser", 1, "msg", "你已被对方加入黑名单"));
        }
        return Reply.json(obj("o", 0, "blackUser", 0));
    }

    // ---- follow groups ----

    /** GroupManager.parseGroupList: "a" is a JSON array as text, rows a1 id, a2 name. */
    private static Reply getGroups(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(obj("o", "1"));
        }
        JSONArray rows = new JSONArray();
        synchronized (GROUPS) {
            for (Map.Entry<String, String> group : groups(userId).entrySet()) {
                rows.put(obj("a1", group.getKey(), "a2", group.getValue()));
            }
        }
        return Reply.json(obj("o", "0", "a", rows.toString()));
    }

    /** is_update: "id|name|flag,..." where flag 2 deletes, id -1 adds, any other flag renames. */
    private static Reply updateGroups(Request req) {
        String userId = req.userId();
        if (Users.get(userId) == null) {
            return Reply.json(obj("o", "1"));
        }
        synchronized (GROUPS) {
            Map<String, String> groups = groups(userId);
            for (String item : req.param("is_update").split(",")) {
                String[] f = item.split("\\|", -1);
                if (f.length < 3) {
                    continue;
                }
                String name = f[1].trim();
                if ("2".equals(f[2])) {
                    groups.remove(f[0]);
                    GROUP_MEMBERS.computeIfAbsent(userId, k -> new LinkedHashMap<>()).remove(f[0]);
                } else if ("-1".equals(f[0])) {
                    if (!name.isEmpty() && !groups.containsValue(name)) {
                        groups.put(String.valueOf(nextGroupId++), name);
                    }
                } else if (groups.containsKey(f[0]) && !name.isEmpty()) {
                    groups.put(f[0], name);
                }
            }
        }
        return Reply.json(obj("o", "0"));
    }

    /** attention_user_id joins the groups named in group_name ("a|b"); answers "0". */
    private static Reply addGroupUser(Request req) {
        String userId = req.userId();
        String member = req.param("attention_user_id");
        if (!follows(userId).contains(member)) {
            return Reply.text("1");
        }
        synchronized (GROUPS) {
            Map<String, Set<String>> members = GROUP_MEMBERS.computeIfAbsent(userId, k -> new LinkedHashMap<>());
            for (Set<String> each : members.values()) {
                each.remove(member);
            }
            for (String name : req.param("group_name").split("\\|")) {
                for (Map.Entry<String, String> group : groups(userId).entrySet()) {
                    if (group.getValue().equals(name.trim())) {
                        members.computeIfAbsent(group.getKey(), k -> new LinkedHashSet<>()).add(member);
                    }
                }
            }
        }
        return Reply.text("0");
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
