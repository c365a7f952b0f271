// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The room part's room records (RoomApi): a member's card in a room, reports, the room animation
 * switches, the room ad point (none), and creating, upgrading and extending a room from the room
 * products of room_products.tsv, paid with the diamonds the pay part keeps (none at first).
 */
final class LiveRooms {
    static final class Product {
        String id;
        String name;
        int price;
        int days;
    }

    static final List<Product> PRODUCTS = new ArrayList<>();
    /** Each user's room animation switches ("room_gift", "room_car"), by user id. */
    static final Map<String, Map<String, Integer>> SWITCHES = new ConcurrentHashMap<>();
    /** Each room's KTV scoreboard as ScoreboardManager reads it, by room id. */
    static final Map<Integer, JSONObject> SCOREBOARDS = new ConcurrentHashMap<>();
    /** The live-room agreement version each user accepted, by user id. */
    static final Map<String, String> AGREED = new ConcurrentHashMap<>();
    /** Reports of a family (REPORT_ROOM with a family_id and no room), by family id. */
    static final Map<String, List<String>> FAMILY_REPORTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ROOM = new AtomicInteger(1001);

    private LiveRooms() {
    }

    static void register() {
        PRODUCTS.clear();
        for (String line : Server.data("room_products.tsv")) {
            String[] f = line.split("\t", -1);
            Product product = new Product();
            product.id = f[0];
            product.name = f[1];
            product.price = Integer.parseInt(f[2]);
            product.days = Integer.parseInt(f[3]);
            PRODUCTS.add(product);
        }
        SCOREBOARDS.clear();
        for (String line : Server.data("scoreboards.tsv")) {
            String[] f = line.split("\t", -1);
            List<String> users = new ArrayList<>(List.of(f[4].split(",")));
            users.remove("");
            SCOREBOARDS.put(Integer.parseInt(f[0]), new JSONObject(Map.of("status", Integer.parseInt(f[1]),
                    "type", Integer.parseInt(f[2]), "mode", Integer.parseInt(f[3]), "users", new JSONArray(users))));
        }
        Server.route("/api/GetRoomMemberInfo", LiveRooms::memberInfo);
        Server.route("/api/ReportRoom", LiveRooms::report);
        Server.route("/api/GetLiveKRoomFriend", LiveRooms::audience);
        Server.route("/api/UpdateRoomInfo", LiveRooms::updateInfo);
        Server.route("/api/UpdateLiverLink", LiveRooms::liverLink);
        Server.route("/api/ReportServerLiveDelUser", LiveRooms::memberRemoved);
        Server.route("/api/AcceptLiveAgreement", LiveRooms::agree);
        Server.route("/api/UploadOnMicroRewardState", r -> {
            System.out.println("[server] on-mic reward state " + r.text());
            return Reply.json(new JSONObject().put("o", 0));
        });
        Server.route("/api/UpdateKtvScoreboard", r -> scoreboard(r, 1));
        Server.route("/api/CloseKtvScoreboard", r -> scoreboard(r, 0));
        Server.route("/api/UpdateKtvScoreboardType", r -> scoreboard(r, -1));
        Server.route("/api/SetKroomAnimationSwitch", LiveRooms::animationSwitch);
        Server.route("/api/KtvRoomAdPoint", r -> Reply.json(new JSONObject().put("o", 0).put("a", new JSONArray())));
        Server.route("/api/GetKroomAdvertisingList", r -> Reply.json(new JSONObject().put("o", 0).put("a", new JSONArray())));
        Server.route("/api/GetUpgradeRoomList", LiveRooms::products);
        Server.route("/api/GetContinueRoomList", LiveRooms::products);
        Server.route("/api/CreateRoom", LiveRooms::create);
        Server.route("/api/UpGradeRoom", LiveRooms::create);
        Server.route("/api/ContinueRoom", LiveRooms::create);
        Server.route("/api/GetRoomExtendTime", LiveRooms::extendTime);
    }

    /**
     * What the room page (RoomApi.parseRoomDetail) reads of the room's settings: its description
     * ("ap", "e" for kind 1), cover ("d"), managers ("a1": the owner) and the More menu of
     * room_menu.tsv ("menuitem", icons under "menuiocn"; a key with its own scheme is sent as it
     * is) and the room's scoreboard ("score_board", as ScoreboardManager reads it).
     */
    static void putSettings(JSONObject json, LiveService.Room room) throws Exception {
        json.put("ap", room.notice).put("e", room.notice);
        json.put("d", Server.base() + "/live/room/cover" + room.id + ".png");
        json.put("a1", new JSONArray().put(new JSONObject().put("a2", room.owner).put("a3", LiveService.nameOf(room.owner))
                .put("a4", PeopleService.headUrl(room.owner))));
        JSONArray menu = new JSONArray();
        for (String line : Server.data("room_menu.tsv")) {
            String[] f = line.split("\t", -1);
            menu.put(new JSONObject().put("t", f[0]).put("i", f[1]).put("u", f[2].contains("://") ? f[2] : "http://" + f[2]));
        }
        json.put("menuiocn", Server.base() + "/live/menu/").put("menuitem", menu);
        json.put("score_board", SCOREBOARDS.get(room.id));
    }

    /** The member's card as parseRoomMemberInfo reads it ("o" "1": no such user). */
    private static Reply memberInfo(Request request) throws Exception {
        String userId = request.first("user_id");
        Users.User user = Users.get(userId);
        if (user == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "用户不存在"));
        }
        LiveService.Room room = LiveService.room(request);
        boolean inRoom = room != null && room.members.contains(userId);
        return Reply.json(new JSONObject().put("o", "0")
                .put("a", PeopleService.headUrl(userId))
                .put("b", LiveService.base64(user.nickname))
                .put("c", inRoom ? "在" + room.name + "里" : "")
                .put("d", user.area)
                .put("g", "0")
                .put("j", 1)
                .put("cu", LiveCars.USING.getOrDefault(userId, "")));
    }

    private static String text(java.nio.ByteBuffer body) {
        int length = body.getInt();
        byte[] bytes = new byte[length];
        body.get(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The room settings as RoomApi.updateRoomInfo packs them (little-endian): user, room, name,
     * notice, public flag, welcome text, cover, keep-alive. "a" "0" saved; "1" not the owner or a
     * blank name.
     */
    private static Reply updateInfo(Request request) throws Exception {
        JSONObject reply = new JSONObject().put("o", 0);
        try {
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(request.body).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            String userId = String.valueOf(body.getInt());
            LiveService.Room room = LiveService.ROOMS.get(body.getInt());
            String name = text(body).trim();
            String notice = text(body);
            body.getInt();
            String welcome = text(body);
            if (room == null || !userId.equals(room.owner)) {
                return Reply.json(reply.put("a", "1").put("m", "只有房主可以修改房间资料"));
            }
            if (name.isEmpty()) {
                return Reply.json(reply.put("a", "1").put("m", "房间名不能为空"));
            }
            room.name = name;
            room.notice = notice;
            room.welcome = welcome;
            return Reply.json(reply.put("a", "0"));
        } catch (java.nio.BufferUnderflowException | NegativeArraySizeException e) {
            return Reply.json(reply.put("a", "1").put("m", "房间资料有误"));
        }
    }

    /**
     * The owner picks the room's server line: the body is three little-endian ints (user, room,
     * line); "a" the room's address on that line, "o" "1" for anyone else.
     */
    private static Reply liverLink(Request request) throws Exception {
        if (request.body.length < 12) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "参数有误"));
        }
        java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(request.body).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        String userId = String.valueOf(body.getInt());
        LiveService.Room room = LiveService.ROOMS.get(body.getInt());
        int line = body.getInt();
        if (room == null || !userId.equals(room.owner)) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "只有房主可以设置线路"));
        }
        room.line = line;
        return Reply.json(new JSONObject().put("o", "0").put("a", LiveService.serverUrl(room)));
    }

    /** A member the room's owner or a manager removed: the room no longer counts them. */
    private static Reply memberRemoved(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String removed = request.first("delUserId");
        if (room == null || !room.members.remove(removed)) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "该用户不在房间"));
        }
        System.out.println("[server] room " + room.id + ": " + request.first("operatorId") + " removed " + removed);
        return Reply.json(new JSONObject().put("o", 0));
    }

    private static Reply agree(Request request) throws Exception {
        String userId = request.userId();
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "用户不存在"));
        }
        AGREED.put(userId, request.first("agree_version"));
        return Reply.json(new JSONObject().put("o", 0));
    }

    /** The room's members as parseLiveKRoomFriends reads them ("a5" name, "a6" user id). */
    private static Reply audience(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        if (room == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "房间不存在"));
        }
        JSONArray list = new JSONArray();
        synchronized (room.members) {
            for (String id : room.members) {
                Users.User user = Users.get(id);
                if (user != null) {
                    list.put(new JSONObject().put("a2", user.gender).put("a4", PeopleService.headUrl(id))
                            .put("a5", user.nickname).put("a6", Integer.parseInt(id)).put("a7", 0).put("a9", 0).put("a12", 1));
                }
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "").put("np", 0).put("a", list));
    }

    /**
     * The room's scoreboard (status, type, mode = task, users scored): opened or changed (status 1),
     * closed (0), or its type changed (-1). Only the owner sets it; a refusal is plain text, which
     * the app reads as a failed change.
     */
    private static Reply scoreboard(Request request, int status) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String userId = request.userId();
        if (room == null || (!userId.isEmpty() && !userId.equals(room.owner))) {
            return Reply.text("只有房主可以设置计分");
        }
        JSONObject board = SCOREBOARDS.computeIfAbsent(room.id, k -> new JSONObject());
        synchronized (board) {
            board.put("mode", request.intParam("task_id", board.optInt("mode")));
            board.put("type", request.intParam("type", board.optInt("type")));
            if (status >= 0) {
                board.put("status", status);
            }
            if (status == 1) {
                JSONArray users = new JSONArray();
                for (String id : request.first("target_user_id").split(",")) {
                    if (Users.get(id) != null) {
                        users.put(id);
                    }
                }
                board.put("users", users);
            } else if (status == 0) {
                board.put("users", new JSONArray());
            }
            return Reply.json(new JSONObject(board.toString()));
        }
    }

    /** "a" "0" stored; "o" "1" when the reason, or both the room and the family (family_id), are missing. */
    private static Reply report(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String familyId = request.first("family_id");
        String content = request.first("content");
        boolean family = room == null && FamilyService.FAMILIES.containsKey(familyId);
        if ((room == null && !family) || content == null || content.trim().isEmpty()) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请填写举报内容"));
        }
        List<String> reports = family ? FAMILY_REPORTS.computeIfAbsent(familyId, k -> new ArrayList<>()) : room.reports;
        synchronized (reports) {
            reports.add(request.userId() + "\t" + request.first("type") + "\t" + content.trim());
        }
        return Reply.json(new JSONObject().put("o", "0").put("a", "0"));
    }

    private static Reply animationSwitch(Request request) throws Exception {
        String userId = request.userId();
        if (Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "用户不存在"));
        }
        Map<String, Integer> switches = SWITCHES.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
        for (String name : new String[] {"room_gift", "room_car"}) {
            String value = request.param(name);
            if (value != null) {
                switches.put(name, "0".equals(value.trim()) ? 0 : 1);
            }
        }
        return Reply.json(new JSONObject().put("o", 0));
    }

    /** The room products as parseUpgradeRoom reads them; "a4" the room it would upgrade. */
    private static Reply products(Request request) throws Exception {
        JSONArray list = new JSONArray();
        String roomId = request.first("roomId");
        for (Product product : PRODUCTS) {
            list.put(new JSONObject().put("a1", product.id).put("a2", Server.base() + "/live/room/" + product.id + ".png")
                    .put("a3", "1").put("a4", roomId).put("a5", product.name).put("a6", product.price));
        }
        LiveService.Room room = LiveService.ROOMS.get(parse(roomId));
        return Reply.json(new JSONObject().put("o", "0").put("b", room == null ? "" : String.valueOf(room.level + 10)).put("m", "").put("a", list));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Create (no roomId), upgrade or extend (roomId) with product bId: paid in diamonds; "o" "1" and
     * "m" when the product is unknown, the room not the user's, or the balance short.
     */
    private static Reply create(Request request) throws Exception {
        String userId = request.first("uId", "aId", "user_id");
        Product product = null;
        for (Product p : PRODUCTS) {
            if (p.id.equals(request.first("bId", "rId"))) {
                product = p;
            }
        }
        JSONObject reply = new JSONObject();
        if (Users.get(userId) == null || product == null) {
            return Reply.json(reply.put("o", "1").put("m", "房间类型不存在"));
        }
        LiveService.Room room = null;
        String roomId = request.first("roomId");
        if (!roomId.isEmpty()) {
            room = LiveService.ROOMS.get(parse(roomId));
            if (room == null || !userId.equals(room.owner)) {
                return Reply.json(reply.put("o", "1").put("m", "只有房主可以操作"));
            }
        }
        if (PayService.diamonds(userId) < product.price) {
            return Reply.json(reply.put("o", "1").put("m", "余额不足"));
        }
        PayService.setBalance(userId, PayService.diamonds(userId) - product.price, PayService.coins(userId));
        if (room == null) {
            room = new LiveService.Room(NEXT_ROOM.getAndIncrement());
            room.name = Users.get(userId).nickname + "的" + product.name;
            room.owner = userId;
            room.password = "";
            room.notice = "";
            room.expiresAt = System.currentTimeMillis();
            LiveService.ROOMS.put(room.id, room);
        }
        room.expiresAt = Math.max(room.expiresAt, System.currentTimeMillis()) + product.days * 86400000L;
        room.level = Math.max(room.level, parse(product.id) - 10);
        String deadline = new SimpleDateFormat("yyyy-MM-dd").format(new Date(room.expiresAt));
        return Reply.json(reply.put("o", "0").put("a", deadline).put("b", room.name).put("c", String.valueOf(room.id)).put("m", ""));
    }

    /** The seconds the room (familyId) has left before it must be extended; 0 for no such room. */
    private static Reply extendTime(Request request) throws Exception {
        LiveService.Room room = LiveService.ROOMS.get(request.intParam("familyId", 0));
        long left = room == null ? 0 : Math.max(0, (room.expiresAt - System.currentTimeMillis()) / 1000);
        return Reply.json(new JSONObject().put("o", room == null ? 1 : 0).put("time", left));
    }
}
