// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room part's room pictures: the stage backgrounds of stage_bgs.tsv (GetRoomStageBg, as RoomStageBG
 * reads them: a picture, type 3), the room covers and product pictures, and the room menu's icons;
 * the room backgrounds of room_bgs.tsv (GetRoomDecorateBg), the one its owner chose for a room
 * (SetRoomDecorateBg) carried in GetRoomInfo, their pictures under /live/bg/.
 */
final class LiveStage {
    /** The rows of stage_bgs.tsv by stage animation id. */
    static final Map<Integer, String[]> STAGES = new ConcurrentHashMap<>();

    /** The rows of room_bgs.tsv, and the one each room chose (SetRoomDecorateBg), by room id. */
    static final Map<Integer, String[]> BGS = new java.util.LinkedHashMap<>();
    static final Map<Integer, String[]> ROOM_BGS = new ConcurrentHashMap<>();

    private LiveStage() {
    }

    static void register() {
        STAGES.clear();
        for (String line : Server.data("stage_bgs.tsv")) {
            String[] f = line.split("\t", -1);
            STAGES.put(Integer.parseInt(f[0]), f);
        }
        Server.route("/api/GetRoomStageBg", LiveStage::stage);
        BGS.clear();
        ROOM_BGS.clear();
        for (String line : Server.data("room_bgs.tsv")) {
            String[] f = line.split("\t", -1);
            BGS.put(Integer.parseInt(f[0]), f);
        }
        Server.route("/api/GetRoomDecorateBg", LiveStage::backgrounds);
        Server.route("/api/SetRoomDecorateBg", LiveStage::setBackground);
        Server.prefix("/live/bg/", r -> Reply.bytes("image/png", Media.png(180, 320, Media.colourOf(r.path))));
        Server.prefix("/live/stage/", r -> Reply.bytes("image/png", Media.png(320, 250, Media.colourOf(r.path))));
        Server.prefix("/live/room/", r -> Reply.bytes("image/png", Media.png(96, 96, Media.colourOf(r.path))));
        Server.prefix("/live/menu/", r -> Reply.bytes("image/png", Media.png(48, 48, Media.colourOf(r.path))));
    }

    /** The backgrounds a room may take, as RoomDecorateBgList reads them: "a" their folder, "c" the items. */
    private static Reply backgrounds(Request request) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (String[] f : BGS.values()) {
            list.put(new JSONObject().put("id", Integer.parseInt(f[0])).put("name", f[1]).put("url", "bg" + f[0] + ".png")
                    .put("path", "bg" + f[0] + ".png").put("alpha", Integer.parseInt(f[2])));
        }
        return Reply.json(new JSONObject().put("a", Server.base() + "/live/bg/").put("c", list));
    }

    /** bg_id becomes the room's background: "o" 0, or 1 with "m" for no such room or background, or a user not its owner. */
    private static Reply setBackground(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        String[] bg = BGS.get(request.intParam("bg_id", -1));
        if (room == null || bg == null || !room.owner.equals(request.userId())) {
            return Reply.json(new JSONObject().put("o", 1).put("m", room == null || bg == null ? "背景不存在" : "只有房主可以更换背景"));
        }
        ROOM_BGS.put(room.id, bg);
        return Reply.json(new JSONObject().put("o", 0));
    }

    /** The room's chosen background in GetRoomInfo (LiveInfo.roomDecorate), if any. */
    static void putBackground(JSONObject json, int roomId) throws Exception {
        String[] bg = ROOM_BGS.get(roomId);
        if (bg != null) {
            json.put("roomDecorate", new JSONObject().put("room_bg", new JSONObject()
                    .put("a", Server.base() + "/live/bg/bg" + bg[0] + ".png").put("b", Integer.parseInt(bg[2]))));
        }
    }

    /** animId: the stage animation's background, a picture (type 3); none (JSON null) for an id with none. */
    private static Reply stage(Request request) throws Exception {
        String[] f = STAGES.get(request.intParam("animId", -1));
        if (f == null) {
            return Reply.json("null");
        }
        return Reply.json(new JSONObject().put("a", Integer.parseInt(f[0])).put("b", Integer.parseInt(f[1]))
                .put("c", Server.base() + "/live/stage/" + f[0] + "-" + f[1] + ".png").put("d", 3)
                .put("e", Integer.parseInt(f[2])).put("f", Integer.parseInt(f[3]))
                .put("g", Integer.parseInt(f[4])).put("h", 0).put("m", Double.parseDouble(f[5])));
    }
}
