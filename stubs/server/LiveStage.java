// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part S3's room pictures: the stage backgrounds of stage_bgs.tsv (GetRoomStageBg, as RoomStageBG
 * reads them: a picture, type 3), the room covers and product pictures, and the room menu's icons.
 */
final class LiveStage {
    /** The rows of stage_bgs.tsv by stage animation id. */
    static final Map<Integer, String[]> STAGES = new ConcurrentHashMap<>();

    private LiveStage() {
    }

    static void register() {
        STAGES.clear();
        for (String line : Server.data("stage_bgs.tsv")) {
            String[] f = line.split("\t", -1);
            STAGES.put(Integer.parseInt(f[0]), f);
        }
        Server.route("/api/GetRoomStageBg", LiveStage::stage);
        Server.prefix("/live/stage/", r -> Reply.bytes("image/png", Media.png(320, 250, Media.colourOf(r.path))));
        Server.prefix("/live/room/", r -> Reply.bytes("image/png", Media.png(96, 96, Media.colourOf(r.path))));
        Server.prefix("/live/menu/", r -> Reply.bytes("image/png", Media.png(48, 48, Media.colourOf(r.path))));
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
