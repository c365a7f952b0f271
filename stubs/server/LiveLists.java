// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The room part's room lists (RoomApi): recommended, system, searched, collected and entered rooms. */
final class LiveLists {
    private static final int PAGE_SIZE = 20;

    private LiveLists() {
    }

    static void register() {
        Server.route("/api/GetRecommRoomList", r -> rooms(r, rooms(0, true)));
        Server.route("/api/GetSysRoomList", r -> rooms(r, rooms(1, false)));
        Server.route("/api/GetSearchKroomList", LiveLists::search);
        Server.route("/api/SetCollectionRoom", LiveLists::collect);
        Server.route("/api/CancleCollectKrooms", LiveLists::uncollect);
        Server.route("/api/GetColectionRoomList", r -> byId(r, collected(r.userId())));
        Server.route("/api/SaveRoomEnterHistory", LiveLists::saveHistory);
        Server.route("/api/GetUserRoomEnterHistory", r -> history(r));
        Server.route("/api/DelRoomEnterHistory", LiveLists::deleteHistory);
        Server.route("/api/SearchFamilyRoom", LiveLists::searchFamily);
        LiveKtv.register();
    }

    /** Rooms of one type (all rooms when any), by id. */
    private static List<LiveService.Room> rooms(int type, boolean any) {
        List<LiveService.Room> rooms = new ArrayList<>();
        for (LiveService.Room room : LiveService.ROOMS.values()) {
            if (any || room.type == type) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> Integer.compare(a.id, b.id));
        return rooms;
    }

    /** One room as parseRecommRooms / parseSysRooms read it. */
    private static JSONObject item(LiveService.Room room) throws Exception {
        return new JSONObject()
                .put("a", String.valueOf(room.id))
                .put("b", room.name)
                .put("c", "")
                .put("d", "")
                .put("e", "0")
                .put("f", "0")
                .put("g", String.valueOf(room.type))
                .put("h", "")
                .put("i", 0)
                .put("j", room.owner)
                .put("k", String.valueOf(room.id));
    }

    /** One room as parseSearchKRooms / parseCollectionRooms read it. */
    private static JSONObject found(LiveService.Room room) throws Exception {
        return new JSONObject()
                .put("i", room.id)
                .put("n", room.name)
                .put("c", room.members.size())
                .put("t", room.type)
                .put("j", 0)
                .put("e", "0")
                .put("f", "0");
    }

    private static int page(Request request) {
        return Math.max(1, request.intParam("page", 1));
    }

    private static Reply rooms(Request request, List<LiveService.Room> rooms) throws Exception {
        int from = (page(request) - 1) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(rooms.size(), from + PAGE_SIZE); i++) {
            list.put(item(rooms.get(i)));
        }
        return Reply.json(new JSONObject().put("o", "0").put("r", list).put("np", from + PAGE_SIZE < rooms.size() ? 1 : 0));
    }

    private static Reply search(Request request) throws Exception {
        String word = request.first("word", "key", "keyword");
        JSONObject json = new JSONObject().put("np", 0).put("r", "");
        if (word.isEmpty()) {
            return Reply.json(json.put("o", 1).put("m", "请输入房间名称或ID"));
        }
        String needle = word.trim().toLowerCase();
        JSONArray list = new JSONArray();
        for (LiveService.Room room : rooms(0, true)) {
            if (room.name.toLowerCase().contains(needle) || String.valueOf(room.id).equals(needle)) {
                list.put(found(room));
            }
        }
        return Reply.json(json.put("o", 0).put("m", list.length() == 0 ? "没有找到相关房间" : "").put("l", list));
    }

    private static Set<Integer> collected(String userId) {
        return LiveService.COLLECTED.computeIfAbsent(String.valueOf(userId), k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private static Reply byId(Request request, Iterable<Integer> ids) throws Exception {
        JSONArray list = new JSONArray();
        synchronized (ids) {
            for (Integer id : ids) {
                LiveService.Room room = LiveService.ROOMS.get(id);
                if (room != null) {
                    list.put(found(room));
                }
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "").put("np", 0).put("r", "").put("l", list));
    }

    /** type 0 collects the room, 1 lets it go (as LiveMainActivity sends them); "o" 0 done, 1 no such room or no user. */
    private static Reply collect(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String userId = request.userId();
        if (room == null || Users.get(userId) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "房间不存在"));
        }
        if (request.intParam("type", 0) == 1) {
            collected(userId).remove(room.id);
        } else {
            collected(userId).add(room.id);
        }
        return Reply.json(new JSONObject().put("o", 0));
    }

    private static Reply uncollect(Request request) throws Exception {
        String ids = request.first("roomIds");
        if (ids.isEmpty()) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请选择要取消收藏的房间"));
        }
        Set<Integer> mine = collected(request.userId());
        for (String id : ids.split(",")) {
            try {
                mine.remove(Integer.valueOf(id.trim()));
            } catch (NumberFormatException ignored) {
                // not a room id
            }
        }
        return Reply.json(new JSONObject().put("o", "0"));
    }

    private static Reply saveHistory(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        if (room == null || request.userId().isEmpty()) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "房间不存在"));
        }
        List<Integer> history = LiveService.HISTORY.computeIfAbsent(request.userId(), k -> Collections.synchronizedList(new ArrayList<>()));
        history.remove(Integer.valueOf(room.id));
        history.add(0, room.id);
        return Reply.json(new JSONObject().put("o", 0));
    }

    /** The rooms the user entered, latest first, as parseEnterHistory reads them. */
    private static Reply history(Request request) throws Exception {
        List<Integer> ids = LiveService.HISTORY.getOrDefault(String.valueOf(request.userId()), Collections.emptyList());
        JSONArray list = new JSONArray();
        synchronized (ids) {
            for (Integer id : ids) {
                LiveService.Room room = LiveService.ROOMS.get(id);
                if (room != null) {
                    list.put(item(room));
                }
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "").put("np", 0).put("r", list));
    }

    private static Reply deleteHistory(Request request) throws Exception {
        List<Integer> ids = LiveService.HISTORY.remove(String.valueOf(request.userId()));
        if (ids == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "没有进房记录"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", ""));
    }

    /** Rooms whose name holds the word (or whose id it is), as parseFamilyRooms reads them ("r"). */
    private static Reply searchFamily(Request request) throws Exception {
        String word = request.first("word").trim();
        List<LiveService.Room> found = new ArrayList<>();
        for (LiveService.Room room : rooms(0, true)) {
            if (!word.isEmpty() && (room.name.toLowerCase().contains(word.toLowerCase()) || String.valueOf(room.id).equals(word))) {
                found.add(room);
            }
        }
        int size = Math.max(1, request.intParam("pagesize", PAGE_SIZE));
        int from = (page(request) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            LiveService.Room room = found.get(i);
            list.put(new JSONObject().put("a", String.valueOf(room.id)).put("b", room.name).put("c", "").put("d", "")
                    .put("e", "0").put("f", String.valueOf(i)).put("i", String.valueOf(room.type)).put("j", "")
                    .put("g", "0").put("h", "0"));
        }
        return Reply.json(new JSONObject().put("o", "0").put("np", from + size < found.size() ? 1 : 0).put("r", list));
    }
}
