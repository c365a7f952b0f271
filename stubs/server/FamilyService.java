// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's replacement for families, album, status feed, comments and figures. This
 * class holds the families (seeded from data/families.tsv, family_members.tsv, family_medals.tsv,
 * family_shares.tsv): lists, search, create, join and its requests, members and managers, info and
 * its update, sign-in, message setup, promotion, blacklist and the family shares with their
 * comments. The album (FamilyAlbum), the status feed and comments (FamilyFeed) and the figures
 * (FamilyFigures) register with it.
 */
final class FamilyService {
    static final class Family {
        final String id;
        String name;
        String owner;
        int joinType;
        int score;
        String room;
        String intro;
        String notice;
        String tag = "";
        /** The picture names of the badge and the cover, served under /s6/pic/. */
        String icon;
        String cover = "";
        final long created;
        final Map<String, Integer> roles = Collections.synchronizedMap(new LinkedHashMap<>());
        final Map<String, Integer> contribution = new ConcurrentHashMap<>();
        final Set<String> requests = Collections.synchronizedSet(new LinkedHashSet<>());
        final Map<String, String> signed = new ConcurrentHashMap<>();
        final Map<String, String> black = Collections.synchronizedMap(new LinkedHashMap<>());
        final Map<String, String> msgSetup = new ConcurrentHashMap<>();

        Family(String id, long created) {
            this.id = id;
            this.created = created;
        }

        int role(String userId) {
            Integer role = roles.get(userId);
            return role == null ? 0 : role;
        }

        boolean manages(String userId) {
            int role = role(userId);
            return role == 1 || role == 2;
        }
    }

    static final class Share {
        final String id;
        final String familyId;
        final String userId;
        final String song;
        final String content;
        final String time;
        final List<String[]> comments = new CopyOnWriteArrayList<>();

        Share(String id, String familyId, String userId, String song, String content) {
            this.id = id;
            this.familyId = familyId;
            this.userId = userId;
            this.song = song;
            this.content = content;
            this.time = now();
        }
    }

    static final Map<String, Family> FAMILIES = Collections.synchronizedMap(new LinkedHashMap<>());
    static final Map<String, Share> SHARES = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Names of the seeded members that are no accounts. */
    static final Map<String, String> NAMES = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(20100);
    static final AtomicInteger NEXT_MSG = new AtomicInteger(32000);
    /** A user below this level creates a family only with CREATE_DIAMONDS diamonds. */
    static final int CREATE_LEVEL = 10;
    static final int CREATE_DIAMONDS = 1000;

    private FamilyService() {
    }

    static void register() {
        seed();
        Server.prefix("/s6/pic/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            return Reply.bytes("image/png", Media.png(64, 64, Media.colourOf(name)));
        });
        // the family page's oil row (oilInfoLayout): the family's oil
        Server.prefix("/s6/oil/", req -> {
            Family family = FAMILIES.get(req.path.substring(req.path.lastIndexOf('/') + 1));
            String text = family == null ? "家族不存在" : family.name + " 油量 " + LiveRewards.OIL.getOrDefault(family.id, 0);
            return Reply.bytes("text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        Server.route("/api/GetHotFamily", FamilyService::hot);
        Server.route("/api/GetFamilyRecommentList", FamilyService::recommend);
        Server.route("/api/GetFamilyRankList", FamilyService::rank);
        Server.route("/api/SearchFamily", FamilyService::search);
        Server.route("/api/CreateFamily", FamilyService::create);
        Server.route("/api/GetFamilyInfo", FamilyService::info);
        Server.route("/api/GetFamilyUserList", FamilyService::members);
        Server.route("/api/JoinFamily", FamilyService::join);
        Server.route("/api/HandleFamilyRequest", FamilyService::handleRequest);
        Server.route("/api/DeleteUserFamilyRequest", FamilyService::withdraw);
        Server.route("/api/SetFamilyManager", req -> setManager(req, true));
        Server.route("/api/CancelFamilyManager", req -> setManager(req, false));
        Server.route("/api/KickoutFamily", FamilyService::kick);
        Server.route("/api/QuitFamily", FamilyService::quit);
        Server.route("/api/DissoluteFamily", FamilyService::dissolve);
        Server.route("/api/UpdateFamilyInfo", FamilyService::update);
        Server.route("/api/UpdateFamilyItemInfo", FamilyService::updateItem);
        Server.route("/api/UpdateFamilyJoinState", FamilyService::joinState);
        Server.route("/api/GetFamilyMedal2", FamilyService::medals);
        Server.route("/api/SigninFamily", FamilyService::signin);
        Server.route("/api/FamilyMsgSetup", FamilyService::msgSetup);
        Server.route("/api/GetFamilyMoreSetting", FamilyService::moreSetting);
        Server.route("/api/CheckFamilyPopularizeStatus", FamilyService::popularizeStatus);
        Server.route("/api/SubFamilyPopularizeTime", FamilyService::popularize);
        Server.route("/api/GetFamilyBackList", FamilyService::blackList);
        Server.route("/api/AddFamilyBack", req -> black(req, true));
        Server.route("/api/DelFamilyBack", req -> black(req, false));
        Server.route("/api/GetFamilyRec", FamilyService::recSongs);
        Server.route("/api/GetFamilyShare", FamilyService::shares);
        Server.route("/api/DelFamilyShareByUser", FamilyService::sharesByUser);
        Server.route("/api/GetFamilyShareCommentinfo", FamilyService::messages);
        Server.route("/api/GetFamilyShareDetail", FamilyService::shareDetail);
        Server.route("/api/GetFamilyCommentList", FamilyService::comments);
        Server.route("/api/AddFamilyShare", FamilyService::addShare);
        Server.route("/api/DelFamilyShare", FamilyService::delShare);
        Server.route("/api/AddFamilyCommentUrl2", req -> addComment(req, false));
        Server.route("/api/AddFamilyReplyUrl2", req -> addComment(req, true));
        Server.route("/api/DelFamilyComment", FamilyService::delComment);
        Server.route("/api/ShareSongToFamily", FamilyService::shareSong);
        FamilyAlbum.register();
        FamilyFeed.register();
        FamilyFigures.register();
    }

    private static void seed() {
        long day = 0;
        for (String line : Server.data("families.tsv")) {
            String[] f = line.split("\t", -1);
            Family family = new Family(f[0], day++);
            family.name = f[1];
            family.owner = f[2];
            family.joinType = Integer.parseInt(f[3]);
            family.score = Integer.parseInt(f[4]);
            family.room = f[5];
            family.intro = f[6];
            family.notice = f.length > 7 ? f[7] : "";
            family.icon = "family" + f[0];
            FAMILIES.put(family.id, family);
            if (f.length > 8) {
                LiveRewards.OIL.put(family.id, Integer.parseInt(f[8]));
            }
        }
        for (String line : Server.data("family_members.tsv")) {
            String[] f = line.split("\t", -1);
            Family family = FAMILIES.get(f[0]);
            if (!f[2].isEmpty()) {
                NAMES.put(f[1], f[2]);
            }
            family.roles.put(f[1], Integer.parseInt(f[3]));
            family.contribution.put(f[1], Integer.parseInt(f[4]));
        }
        for (String line : Server.data("family_shares.tsv")) {
            String[] f = line.split("\t", -1);
            SHARES.put(f[0], new Share(f[0], f[1], f[2], f[3], f[4]));
        }
    }

    static String pic(String name) {
        return Server.base() + "/s6/pic/" + name + ".png";
    }

    static String name(String userId) {
        Users.User user = Users.get(userId);
        if (user != null) {
            return user.nickname;
        }
        String name = NAMES.get(userId == null ? "" : userId);
        return name == null ? "" : name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Seconds until the next day, when a member may sign in again. */
    static int secondsToTomorrow() {
        return (int) java.time.Duration.between(java.time.LocalDateTime.now(), java.time.LocalDate.now().plusDays(1).atStartOfDay()).getSeconds();
    }

    /** The family the user belongs to, or null. */
    static Family familyOf(String userId) {
        synchronized (FAMILIES) {
            for (Family family : FAMILIES.values()) {
                if (family.roles.containsKey(userId)) {
                    return family;
                }
            }
        }
        return null;
    }

    private static List<Family> families() {
        synchronized (FAMILIES) {
            return new ArrayList<>(FAMILIES.values());
        }
    }

    private static List<Family> page(List<Family> list, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(size, 1));
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + Math.max(size, 1)));
    }

    private static JSONObject o(int code) throws Exception {
        return new JSONObject().put("o", code);
    }

    private static Reply simple(int code, String text) throws Exception {
        return Reply.json(o(code).put("a", text).put("m", text));
    }

    private static JSONObject listItem(Family family) throws Exception {
        return new JSONObject().put("a1", family.id).put("a2", pic(family.icon)).put("a3", family.name)
                .put("a4", family.name).put("a5", family.roles.size()).put("a6", family.tag)
                .put("a7", name(family.owner)).put("a8", "0").put("a9", family.room);
    }

    /** The lists' head: the user's own family (b, c name, d icon ...), empty when there is none. */
    private static void putMine(JSONObject json, String userId) throws Exception {
        Family mine = familyOf(userId);
        if (mine != null) {
            json.put("b", mine.id).put("c", mine.name).put("d", pic(mine.icon)).put("e", mine.name)
                    .put("f", mine.roles.size()).put("h", String.valueOf(rankOf(mine))).put("l", mine.room);
        }
    }

    private static int rankOf(Family family) {
        List<Family> list = families();
        list.sort((a, b) -> b.score - a.score);
        return list.indexOf(family) + 1;
    }

    // [user id, page, page size]
    private static Reply hot(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String userId = in.id();
        int page = in.i();
        int size = in.i();
        List<Family> list = families();
        list.sort((a, b) -> Long.compare(b.created, a.created));
        JSONArray rows = new JSONArray();
        for (Family family : page(list, page, size)) {
            rows.put(listItem(family));
        }
        JSONObject json = o(0).put("a", rows);
        putMine(json, userId);
        return Reply.json(json);
    }

    private static Reply rank(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        in.i();
        int page = in.i();
        int size = in.i();
        List<Family> list = families();
        list.sort((a, b) -> b.score - a.score);
        JSONArray rows = new JSONArray();
        for (Family family : page(list, page, size)) {
            rows.put(listItem(family).put("a8", family.room));
        }
        return Reply.json(o(0).put("a", rows));
    }

    /** The families the user is not in, most members first, each with some member names. */
    private static Reply recommend(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String userId = in.id();
        int page = in.i();
        int size = in.i();
        List<Family> list = families();
        list.removeIf(family -> family.roles.containsKey(userId));
        list.sort((a, b) -> b.roles.size() - a.roles.size());
        JSONArray rows = new JSONArray();
        for (Family family : page(list, page, size)) {
            JSONArray members = new JSONArray();
            for (String member : new ArrayList<>(family.roles.keySet())) {
                members.put(new JSONObject().put("a81", member).put("a82", name(member)));
            }
            rows.put(listItem(family).put("a8", members));
        }
        JSONObject json = o(0).put("a", rows);
        putMine(json, userId);
        return Reply.json(json);
    }

    // [word, page, page size]: families whose name or id holds the word
    private static Reply search(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String word = in.s().trim();
        int page = in.i();
        int size = in.i();
        List<Family> list = families();
        list.removeIf(family -> !family.name.contains(word) && !family.id.equals(word) && !family.room.equals(word));
        JSONArray rows = new JSONArray();
        for (Family family : page(list, page, size)) {
            rows.put(new JSONObject().put("a1", family.name).put("a2", pic(family.icon)).put("a3", "1")
                    .put("a4", family.roles.size()).put("a5", family.id).put("a6", family.room));
        }
        return Reply.json(o(0).put("a", rows));
    }

    // [platform, channel, version, user id, type]: type 1 is free from CREATE_LEVEL on, else
    // answers 3 with the diamonds ("i") that type 2 takes from the pay part's balance
    private static Reply create(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        in.i();
        in.i();
        in.s();
        String userId = in.id();
        int type = in.i();
        if (Users.get(userId) == null) {
            return Reply.json(o(1).put("a", "请先登录"));
        }
        if (familyOf(userId) != null) {
            return Reply.json(o(1).put("a", "你已经加入了家族，不能再创建"));
        }
        if (type == 1 && PeopleBoards.level(userId) < CREATE_LEVEL) {
            return Reply.json(o(3).put("a", "你的级别无法创建家族").put("i", CREATE_DIAMONDS));
        }
        if (type == 2) {
            int diamonds = PayService.diamonds(userId);
            if (diamonds < CREATE_DIAMONDS) {
                return Reply.json(o(2).put("a", "钻石不足，创建家族需要" + CREATE_DIAMONDS + "钻石"));
            }
            PayService.setBalance(userId, diamonds - CREATE_DIAMONDS, PayService.coins(userId));
        }
        Family family = new Family(String.valueOf(NEXT_ID.incrementAndGet()), System.currentTimeMillis());
        family.name = name(userId) + "的家族";
        family.owner = userId;
        family.room = String.valueOf(7000 + Integer.parseInt(family.id) - 20100);
        family.intro = "";
        family.notice = "";
        family.icon = "family" + family.id;
        family.roles.put(userId, 1);
        family.contribution.put(userId, 0);
        FAMILIES.put(family.id, family);
        LiveService.familyRoom(Integer.parseInt(family.room), family.name, userId, family.intro);
        return Reply.json(o(0).put("b", family.id).put("c", pic(family.icon)).put("d", family.name)
                .put("e", family.room).put("f", "0").put("g", family.notice).put("h", 1).put("m", family.intro));
    }

    // [family id, user id, platform, version]
    private static Reply info(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String familyId = in.id();
        String userId = in.id();
        Family family = FAMILIES.get(familyId);
        if (family == null) {
            return Reply.json(o(1).put("error", "家族不存在或已解散").put("ak", 0));
        }
        int members = family.roles.size();
        JSONArray faces = new JSONArray();
        for (String member : new ArrayList<>(family.roles.keySet())) {
            faces.put(new JSONObject().put("ac1", pic("user" + member)).put("ac2", name(member)).put("ac3", member));
        }
        boolean signedToday = today().equals(family.signed.get(userId));
        JSONObject json = o(0).put("a", family.name).put("b", pic(family.icon)).put("c", family.id)
                .put("d", 50).put("e", family.name).put("f", family.created).put("g", family.created)
                .put("process", family.notice).put("h", 0).put("i", family.room).put("k", String.valueOf(rankOf(family)))
                .put("l", family.intro).put("m", members).put("n", family.joinType).put("oo", "")
                .put("p", family.joinType == 1 ? "1" : "0").put("q", family.role(userId)).put("r", "1")
                .put("s", family.score).put("t", family.roles.containsKey(userId) ? "1" : "0")
                .put("u", family.requests.contains(userId) ? "1" : "0").put("v", family.notice).put("w", 0)
                .put("ab", family.intro).put("ac", faces).put("ag", family.tag)
                .put("ah", Server.base() + "/s6/family/" + family.id).put("ai", family.requests.size())
                .put("shareUrl", Server.base() + "/s6/family/" + family.id)
                .put("joinStatus", family.roles.containsKey(userId) ? 1 : 0)
                .put("requstStatus", family.requests.contains(userId) ? 1 : 0)
                .put("coverUrl", family.cover.isEmpty() ? "" : pic(family.cover)).put("oilCount", LiveRewards.OIL.getOrDefault(family.id, 0)).put("popularizeCost", 100)
                .put("oilUrl", Server.base() + "/s6/oil/" + family.id)
                .put("signCountdown", signedToday ? secondsToTomorrow() : 0).put("signEnabled", signedToday ? "0" : "1")
                .put("level", String.valueOf(1 + family.score / 500)).put("levelText", "Lv." + (1 + family.score / 500)).put("levelProgress", family.score % 500)
                .put("levelMax", 500).put("memberLimit", 50).put("liveRoomCount", 0)
                .put("rankText", "第" + rankOf(family) + "名");
        return Reply.json(json);
    }

    // [family id, user id, page, page size]: owner, managers, then members by contribution
    private static Reply members(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        in.i();
        int page = in.i();
        int size = in.i();
        if (family == null) {
            return Reply.json(o(1).put("m", "家族不存在"));
        }
        List<String> ids = new ArrayList<>(family.roles.keySet());
        ids.sort((a, b) -> family.role(a) != family.role(b) ? family.role(a) - family.role(b)
                : family.contribution.getOrDefault(b, 0) - family.contribution.getOrDefault(a, 0));
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(size, 1));
        JSONArray rows = new JSONArray();
        for (int i = from; i < ids.size() && i < from + Math.max(size, 1); i++) {
            String id = ids.get(i);
            int role = family.role(id);
            rows.put(new JSONObject().put("a1", id).put("a2", name(id)).put("a3", pic("user" + id))
                    .put("a4", role == 1 ? "族长" : role == 2 ? "管理员" : "成员").put("a5", "")
                    .put("a6", "").put("a7", role).put("a8", family.contribution.getOrDefault(id, 0)));
        }
        return Reply.json(o(0).put("a", rows).put("b", ids.size() > from + size ? "1" : "0").put("c", page));
    }

    // [family id, user id]
    private static Reply join(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String userId = in.id();
        if (family == null) {
            return simple(1, "家族不存在或已解散");
        }
        if (familyOf(userId) != null) {
            return simple(2, "你已经加入了家族");
        }
        if (family.black.containsKey(userId)) {
            return simple(3, "你已被该家族拉黑");
        }
        if (family.joinType == 1) {
            family.requests.add(userId);
            return simple(0, "申请已提交，请等待族长审核");
        }
        family.roles.put(userId, 3);
        family.contribution.put(userId, 0);
        // not 0, which FamilyInfoActivity takes for a request waiting for the owner
        return simple(4, "加入成功，你已是家族成员");
    }

    // [family id, manager, applicant, action]: 1 agree, 2 refuse, 3 ignore
    private static Reply handleRequest(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String manager = in.id();
        String applicant = in.id();
        int action = in.i();
        if (family == null || !family.manages(manager)) {
            return simple(1, "只有族长和管理员可以处理申请");
        }
        if (!family.requests.remove(applicant)) {
            return simple(2, "该申请已处理");
        }
        if (action == 1) {
            if (familyOf(applicant) != null) {
                return simple(3, "对方已加入其他家族");
            }
            family.roles.put(applicant, 3);
            family.contribution.put(applicant, 0);
        }
        return simple(0, "");
    }

    // userId, familyId: the applicant takes the request back
    private static Reply withdraw(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null || !family.requests.remove(req.param("userId"))) {
            return Reply.json(o(1).put("m", "没有待审核的申请"));
        }
        return Reply.json(o(0));
    }

    // [family id, member, owner]
    private static Reply setManager(Request req, boolean set) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String member = in.id();
        String owner = in.id();
        if (family == null || family.role(owner) != 1) {
            return simple(1, "只有族长可以设置管理员");
        }
        int role = family.role(member);
        if (role == 0 || role == 1) {
            return simple(2, "该用户不是家族成员");
        }
        if (set && role == 2) {
            return simple(3, "已经是管理员");
        }
        if (!set && role != 2) {
            return simple(3, "不是管理员");
        }
        family.roles.put(member, set ? 2 : 3);
        return simple(0, "");
    }

    // [family id, member, manager]: a manager kicks members only, the owner anyone but himself
    private static Reply kick(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String member = in.id();
        String manager = in.id();
        if (family == null || !family.manages(manager)) {
            return simple(1, "没有权限");
        }
        int role = family.role(member);
        if (role == 0) {
            return simple(2, "该用户不是家族成员");
        }
        if (role <= family.role(manager)) {
            return simple(3, "不能踢出族长或管理员");
        }
        family.roles.remove(member);
        return simple(0, "");
    }

    // [family id, user id]
    private static Reply quit(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String userId = in.id();
        if (family == null || family.role(userId) == 0) {
            return simple(1, "你不是该家族成员");
        }
        if (family.role(userId) == 1) {
            return simple(2, "族长不能退出家族，请先解散");
        }
        family.roles.remove(userId);
        return simple(0, "");
    }

    // familyId, userId[, type]: errcode and msg
    private static Reply dissolve(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null || family.role(req.param("userId")) != 1) {
            return Reply.json(new JSONObject().put("errcode", 1).put("msg", "只有族长可以解散家族"));
        }
        FAMILIES.remove(family.id);
        return Reply.json(new JSONObject().put("errcode", 0).put("msg", "家族已解散"));
    }

    // FamilyRoomSetupActivity's [family id, cover, name, intro, password switch, password, auth type, honour] and two flag bytes
    private static Reply update(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        byte[] cover = in.bytes();
        String name = in.s().trim();
        String intro = in.s();
        boolean locked = in.i() == 1;
        String password = in.s();
        int authType = in.i();
        boolean honour = in.i() == 1;
        if (family == null) {
            return Reply.json(o(1).put("error", "家族不存在"));
        }
        if (name.length() > 12) {
            return Reply.json(o(2).put("error", "家族名称不能超过12个字"));
        }
        if (nameTaken(family, name)) {
            return Reply.json(o(3).put("error", "家族名称已被使用"));
        }
        if (!name.isEmpty()) {
            family.name = name;
        }
        family.intro = intro;
        // The family room's password switch and password (the family's notice has its own call, UpdateFamilyItemInfo 5).
        LiveService.Room room = LiveService.ROOMS.get(Integer.parseInt(family.room));
        room.password = locked ? password : "";
        // Who may add songs in the family's room, and its honour switch (LiveSing's permit checks the first).
        room.authType = authType;
        room.honour = honour;
        if (cover.length > 0) {
            family.icon = "family" + family.id + "v" + cover.length;
        }
        return Reply.json(o(0).put("a", pic(family.icon)));
    }

    private static boolean nameTaken(Family family, String name) {
        for (Family other : families()) {
            if (other != family && other.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // [family id, item code, value]: 1 name, 2 avatar, 3 tag, 4 intro, 5 notice, 6 cover
    private static Reply updateItem(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        int code = in.i();
        byte[] value = in.bytes();
        String text = new String(value, java.nio.charset.StandardCharsets.UTF_8);
        if (family == null) {
            return Reply.json(o(1).put("a", "家族不存在"));
        }
        if (code == 1 && text.trim().isEmpty()) {
            return Reply.json(o(2).put("a", "家族名称不能为空"));
        }
        if (code == 1 && nameTaken(family, text.trim())) {
            return Reply.json(o(3).put("a", "家族名称已被使用"));
        }
        switch (code) {
            case 1: family.name = text.trim(); break;
            case 2: family.icon = "family" + family.id + "a" + value.length; break;
            case 3: family.tag = text; break;
            case 4: family.intro = "-1".equals(text) ? "" : text; break;
            case 5: family.notice = text; break;
            case 6: family.cover = "cover" + family.id + "c" + value.length; break;
            default: return Reply.json(o(3).put("a", "未知的修改项"));
        }
        String url = code == 2 ? pic(family.icon) : code == 6 ? pic(family.cover) : text;
        return Reply.json(o(0).put("b", url).put("c", url));
    }

    // userId, familyId, type: managers set whether joining needs approval
    private static Reply joinState(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null || !family.manages(req.param("userId"))) {
            return Reply.json(o(1).put("m", "只有族长和管理员可以修改"));
        }
        family.joinType = req.intParam("type", 0) == 1 ? 1 : 0;
        return Reply.json(o(0));
    }

    // ?family_id=: the medals, those the family's score reaches at their level
    private static Reply medals(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("family_id"));
        if (family == null) {
            return Reply.json(o(1));
        }
        JSONArray rows = new JSONArray();
        for (String line : Server.data("family_medals.tsv")) {
            String[] f = line.split("\t", -1);
            int level = Integer.parseInt(f[3]);
            JSONArray steps = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                steps.put(new JSONObject().put("level", i).put("img", pic("medal" + f[3] + "l" + i)).put("desc", f[2] + " · " + i + "级"));
            }
            rows.put(new JSONObject().put("a1", f[0]).put("a2", pic("medal" + f[3])).put("a3", Double.parseDouble(f[1]))
                    .put("a4", f[2]).put("a5", steps).put("a6", family.score >= level * 300 ? level : 0));
        }
        return Reply.json(o(0).put("a", rows));
    }

    // [family id, user id]: once a day, each sign-in adds 10 to the score and to the family's oil, whose total it sends
    private static Reply signin(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String userId = in.id();
        if (family == null || family.role(userId) == 0) {
            return Reply.json(o(1).put("a", "你不是该家族成员"));
        }
        if (today().equals(family.signed.get(userId))) {
            return Reply.json(o(2).put("a", "今天已经签到过了"));
        }
        family.signed.put(userId, today());
        family.score += 10;
        family.contribution.merge(userId, 10, Integer::sum);
        int oil = LiveRewards.OIL.merge(family.id, 10, Integer::sum);
        // the reward in the shape of the info reply's level parts: level (1 + score / 500), Lv. text, progress of 500
        int level = 1 + family.score / 500;
        return Reply.json(o(0).put("b", 10).put("c", level - (1 + (family.score - 10) / 500)).put("d", String.valueOf(level))
                .put("e", oil).put("process", "Lv." + level).put("f", family.score % 500).put("g", 500).put("h", 0)
                .put("signTime", secondsToTomorrow()));
    }

    // userId, familyId, reciveMsg, pushMsg
    private static Reply msgSetup(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null || family.role(req.param("userId")) == 0) {
            return Reply.json(o(1).put("m", "你不是该家族成员"));
        }
        family.msgSetup.put(req.param("userId"), req.param("reciveMsg") + "|" + req.param("pushMsg"));
        return Reply.json(o(0));
    }

    // userId, familyId: the rows of the family page's top menu ("name" the row, "title" its text)
    private static Reply moreSetting(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null) {
            return Reply.json(o(1).put("m", "家族不存在"));
        }
        int role = family.role(req.param("userId"));
        JSONArray items = new JSONArray().put(new JSONObject().put("name", "qRcode").put("title", "二维码名片"))
                .put(new JSONObject().put("name", "share").put("title", "分享家族"));
        if (family.manages(req.param("userId"))) {
            items.put(new JSONObject().put("name", "promotion").put("title", "家族推广"));
        }
        items.put(new JSONObject().put("name", role == 0 ? "report" : role == 1 ? "stepDown" : "exit").put("title", ""));
        return Reply.json(o(0).put("m", "").put("data", items));
    }

    // familyId, userId, type
    private static Reply popularizeStatus(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null || !family.manages(req.param("userId"))) {
            return Reply.json(o(1).put("m", "只有族长和管理员可以推广家族"));
        }
        return Reply.json(o(0).put("a", 0).put("b", 0).put("c", 0).put("d", "推广后家族会出现在推荐列表前面")
                .put("e", 100).put("f", "家族推广").put("g", req.intParam("type", 0)));
    }

    // [family id, user id]: promotion time, paid with PROMOTE_COST of the family's oil; "familyOil" the oil left
    private static Reply popularize(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        Family family = FAMILIES.get(in.id());
        String userId = in.id();
        if (family == null || !family.manages(userId)) {
            return Reply.json(o(1).put("m", "只有族长和管理员可以推广家族"));
        }
        if (LiveRewards.OIL.getOrDefault(family.id, 0) < LiveRewards.PROMOTE_COST) {
            return Reply.json(o(2).put("m", "家族油量不足"));
        }
        return Reply.json(o(0).put("familyOil", LiveRewards.OIL.merge(family.id, -LiveRewards.PROMOTE_COST, Integer::sum)));
    }

    // ?familyId&page&userId
    private static Reply blackList(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        if (family == null) {
            return Reply.json(o(1));
        }
        JSONArray rows = new JSONArray();
        synchronized (family.black) {
            for (Map.Entry<String, String> entry : family.black.entrySet()) {
                rows.put(new JSONObject().put("userId", Integer.parseInt(entry.getKey())).put("nickName", name(entry.getKey()))
                        .put("headUrl", pic("user" + entry.getKey())).put("pullBlackUserName", entry.getValue().split("\\|")[0])
                        .put("pullBlackTime", entry.getValue().split("\\|")[1]));
            }
        }
        return Reply.json(o(0).put("a", rows).put("isNextPage", 0));
    }

    // userId, adminId, familyId
    private static Reply black(Request req, boolean add) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        String admin = req.param("adminId");
        String userId = req.param("userId");
        if (family == null || !family.manages(admin)) {
            return Reply.json(o(1).put("m", "只有族长和管理员可以管理黑名单"));
        }
        if (add) {
            if (family.role(userId) == 1) {
                return Reply.json(o(2).put("m", "不能拉黑族长"));
            }
            family.roles.remove(userId);
            family.black.put(userId, name(admin) + "|" + now());
        } else if (family.black.remove(userId) == null) {
            return Reply.json(o(2).put("m", "该用户不在黑名单中"));
        }
        return Reply.json(o(0));
    }

    // ?user_id&page&page_size: the songs shared in the user's family
    private static Reply recSongs(Request req) throws Exception {
        Family family = familyOf(req.userId());
        JSONArray rows = new JSONArray();
        for (Share share : shareList(family == null ? null : family.id, null)) {
            rows.put(new JSONObject().put("a1", share.song).put("a2", pic("song" + share.id)).put("a3", name(share.userId)).put("a4", share.content));
        }
        return Reply.json(o(0).put("a", rows).put("peti", ""));
    }

    static List<Share> shareList(String familyId, String userId) {
        List<Share> list = new ArrayList<>();
        synchronized (SHARES) {
            for (Share share : SHARES.values()) {
                if ((familyId == null || familyId.equals(share.familyId)) && (userId == null || userId.equals(share.userId))) {
                    list.add(0, share);
                }
            }
        }
        return list;
    }

    /** A share as the family feed and FamilyStatusContentActivity read it: a13 4 a member's share (with comments), 6 a join request. */
    private static JSONObject feedItem(Share share) throws Exception {
        return new JSONObject().put("a1", share.id).put("a2", share.content).put("a3", share.time).put("a4", 1)
                .put("a6", share.comments.size()).put("a9", share.song).put("a10", share.userId)
                .put("a11", "user" + share.userId + ".png").put("a12", name(share.userId)).put("a13", 4);
    }

    // ?user_id&page&page_size&last_id&family_id
    private static Reply shares(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("family_id"));
        if (family == null) {
            return Reply.json(o(1));
        }
        JSONArray rows = new JSONArray();
        if (family.manages(req.param("user_id")) && req.intParam("page", 1) <= 1) {
            for (String applicant : new ArrayList<>(family.requests)) {
                rows.put(new JSONObject().put("a1", applicant).put("a2", name(applicant) + " 申请加入家族")
                        .put("a3", now()).put("a10", applicant).put("a11", "user" + applicant + ".png")
                        .put("a12", name(applicant)).put("a13", 6));
            }
        }
        for (Share share : pageShares(shareList(family.id, null), req)) {
            rows.put(feedItem(share));
        }
        return Reply.json(o(0).put("a", rows).put("b", Server.base() + "/s6/pic/").put("c", Server.base() + "/s6/pic/")
                .put("e", family.role(req.param("user_id")) == 0 ? 0 : 1));
    }

    private static List<Share> pageShares(List<Share> list, Request req) {
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        int from = (page - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    // ?user_id&family_id...: the user's own shares in the family
    private static Reply sharesByUser(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("family_id"));
        if (family == null) {
            return Reply.json(o(1));
        }
        JSONArray rows = new JSONArray();
        for (Share share : pageShares(shareList(family.id, req.param("user_id")), req)) {
            rows.put(new JSONObject().put("a1", share.id).put("a2", name(share.userId)).put("a3", share.content)
                    .put("a4", 1).put("a5", share.userId).put("a6", share.comments.size()).put("a7", 0)
                    .put("a8", share.song).put("a11", 0).put("a12", 0).put("a13", "").put("b5", share.song));
        }
        return Reply.json(o(0).put("a", rows).put("b", Server.base() + "/s6/pic/").put("c", Server.base() + "/s6/pic/")
                .put("d", "").put("e", 1));
    }

    // ?user_id&family_id: the member's messages: join requests (type 6, for managers) and the
    // comments on the member's shares (type 1), newest first
    private static Reply messages(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("family_id"));
        String userId = req.param("user_id");
        if (family == null) {
            return Reply.json(o(1));
        }
        JSONArray rows = new JSONArray();
        if (family.manages(userId)) {
            for (String applicant : new ArrayList<>(family.requests)) {
                rows.put(new JSONObject().put("a1", name(applicant)).put("a2", 6).put("a3", applicant)
                        .put("a4", family.id).put("a5", pic("user" + applicant)).put("a6", "申请加入家族")
                        .put("a7", name(applicant)).put("a9", now()).put("a18", applicant).put("a19", 0));
            }
        }
        for (Share share : shareList(family.id, userId)) {
            for (String[] comment : share.comments) {
                rows.put(new JSONObject().put("a1", name(comment[1])).put("a2", 1).put("a3", comment[1])
                        .put("a4", share.id).put("a5", pic("user" + comment[1])).put("a6", comment[2])
                        .put("a7", name(comment[1])).put("a8", share.song).put("a9", comment[3])
                        .put("a10", share.id).put("a18", comment[0]).put("a19", 0));
            }
        }
        return Reply.json(o(0).put("a", rows));
    }

    // ?id&user_id
    private static Reply shareDetail(Request req) throws Exception {
        Share share = SHARES.get(req.param("id"));
        if (share == null) {
            return Reply.json(o(1).put("m", "该分享已被删除"));
        }
        return Reply.json(o(0).put("b", share.id).put("c", 4).put("d", share.userId)
                .put("w", Server.base() + "/s6/pic/").put("e", "user" + share.userId + ".png").put("f", name(share.userId))
                .put("g", share.content).put("i", share.time).put("j", 1).put("n", "").put("p", 0).put("q", share.comments.size())
                .put("r", share.song).put("v", Server.base() + "/s6/pic/").put("u", new JSONArray()));
    }

    // ?id&page&page_size: comments and replies ("回复 name：") of a share, oldest first
    private static Reply comments(Request req) throws Exception {
        Share share = SHARES.get(req.param("id"));
        if (share == null) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        JSONArray rows = new JSONArray();
        for (String[] comment : share.comments) {
            rows.put(new JSONObject().put("b1", comment[0]).put("b2", comment[1]).put("b3", name(comment[1]))
                    .put("b4", comment[2]).put("b5", comment[3]).put("b9", pic("user" + comment[1])));
        }
        return Reply.json(new JSONObject().put("o", "0").put("a", share.comments.size()).put("b", rows));
    }

    // [user id, family id, song id, content or 0, picture count, pictures...], the order
    // FamilyShareActivity passes them in (FamilyApi.addShare names its first two the other way round)
    private static Reply addShare(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String userId = in.id();
        Family family = FAMILIES.get(in.id());
        String songId = in.id();
        String content = in.s();
        int pictures = in.i();
        if (family == null || family.role(userId) == 0) {
            return simple(1, "只有家族成员可以发布分享");
        }
        if (content.trim().isEmpty() && pictures == 0 && "0".equals(songId)) {
            return simple(2, "分享内容不能为空");
        }
        String id = String.valueOf(NEXT_MSG.incrementAndGet());
        SHARES.put(id, new Share(id, family.id, userId, "0".equals(songId) ? "" : FamilyFeed.songName(songId), content));
        return simple(0, id);
    }

    // [user id, share id]: the author or a manager of the family
    private static Reply delShare(Request req) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String userId = in.id();
        Share share = SHARES.get(in.id());
        Family family = share == null ? null : FAMILIES.get(share.familyId);
        if (share == null || !(share.userId.equals(userId) || family != null && family.manages(userId))) {
            return Reply.json(o(1).put("m", "不能删除这条分享"));
        }
        SHARES.remove(share.id);
        return Reply.json(o(0));
    }

    // [user id, share id or comment id, content], the order FamilyStatusContentActivity passes them
    // in (FamilyApi names its first two parameters the other way round)
    private static Reply addComment(Request req, boolean reply) throws Exception {
        FamilyPayload in = new FamilyPayload(req.body);
        String userId = in.id();
        String target = in.id();
        String content = in.s().trim();
        Share share = SHARES.get(target);
        String to = "";
        if (reply) {
            share = null;
            synchronized (SHARES) {
                for (Share each : SHARES.values()) {
                    for (String[] comment : each.comments) {
                        if (comment[0].equals(target)) {
                            share = each;
                            to = comment[1];
                        }
                    }
                }
            }
        }
        if (share == null) {
            return Reply.json(o(1).put("m", reply ? "评论已被删除" : "该分享已被删除"));
        }
        if (content.isEmpty()) {
            return Reply.json(o(2).put("m", "内容不能为空"));
        }
        String text = reply ? "回复 " + name(to) + "：" + content : content;
        share.comments.add(new String[]{String.valueOf(NEXT_MSG.incrementAndGet()), userId, text, now(), to});
        return Reply.json(o(0));
    }

    // [comment id]
    private static Reply delComment(Request req) throws Exception {
        String id = new FamilyPayload(req.body).id();
        synchronized (SHARES) {
            for (Share share : SHARES.values()) {
                for (String[] comment : share.comments) {
                    if (comment[0].equals(id)) {
                        share.comments.remove(comment);
                        return Reply.json(o(0));
                    }
                }
            }
        }
        return Reply.json(o(1).put("m", "评论不存在"));
    }

    // userId, shareId (a recording), familyId, content
    private static Reply shareSong(Request req) throws Exception {
        Family family = FAMILIES.get(req.param("familyId"));
        String userId = req.param("userId");
        if (family == null || family.role(userId) == 0) {
            return Reply.json(o(1).put("m", "你还不是该家族成员"));
        }
        String id = String.valueOf(NEXT_MSG.incrementAndGet());
        SHARES.put(id, new Share(id, family.id, userId, FamilyFeed.songName(req.param("shareId")), req.param("content")));
        return Reply.json(o(0).put("m", "分享成功"));
    }
}
