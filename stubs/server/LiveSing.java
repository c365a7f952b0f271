// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import com.welrafen.kcrypt.KCryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The room part's singing in a room: the room's members may take the mic (the begin-sing check and the
 * lyric permit), a song's play address (a generated tone under /live/song/), a member's base info,
 * and the box types a room is opened with (the box page).
 */
final class LiveSing {
    private LiveSing() {
    }

    static void register() {
        Server.route("/api/CheckBeginSingSong", LiveSing::checkBegin);
        Server.route("/api/SingSongPermitLrc", LiveSing::permit);
        Server.route("/api/GetKtvMusicPlayUrl", LiveSing::playUrl);
        Server.route("/api/GetKtvRoomUserBaseInfo", LiveSing::userBase);
        Server.route("/api/GetRoomTypeList", LiveSing::typeList);
        // The speech quiz's recognition service is a third party's, behind its own key: refused.
        Server.route("/api/GetSpeechParams", r -> Reply.json(new JSONObject().put("o", 1).put("m", "语音识别服务不可用").put("a", "")));
        Server.route("/api/SendSpeechEnd", LiveSing::speechEnd);
        Server.prefix("/live/song/", r -> Reply.bytes("audio/wav", Media.wav(440 + Math.abs(r.path.hashCode() % 400), 3)));
    }

    /** Whether userId is in room: entered it (EnterRoom), owns it, or joined its message channel. */
    static boolean member(LiveService.Room room, String userId) {
        return room != null && (room.members.contains(userId) || userId.equals(room.owner) || LiveSocket.members(room.id).contains(userId));
    }

    /** The reply of an ENCRYPTED request: the JSON sealed with KCryptor. */
    static Reply sealed(JSONObject json) {
        return Reply.bytes("application/octet-stream", KCryptor.encrypt(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static Reply checkBegin(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        boolean ok = member(room, request.userId());
        return sealed(new JSONObject().put("o", ok ? 0 : 1).put("m", ok ? "" : "请先进入房间"));
    }

    /**
     * The body is buildSingLrcRequest's: a little-endian length and the parameter string, then a
     * length and the lyric bytes. "o" 0 lets the member queue the song, 1 refuses with "m"; a song
     * with a lead vocal carries its address ("galnoTecUrl") and "galnoTecEnabled" 1.
     */
    private static Reply permit(Request request) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        ByteBuffer body = ByteBuffer.wrap(request.body).order(ByteOrder.LITTLE_ENDIAN);
        if (request.body.length >= 4) {
            int length = body.getInt();
            if (length >= 0 && length <= body.remaining()) {
                String form = new String(request.body, 4, length, StandardCharsets.UTF_8);
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }
        LiveService.Room room = LiveService.ROOMS.get(parse(params.get("roomId")));
        JSONObject reply = new JSONObject();
        if (!member(room, String.valueOf(params.get("userId")))) {
            return Reply.json(reply.put("o", 1).put("m", "请先进入房间"));
        }
        // A family room's song right (FamilyRoomSetupActivity's): 2 its members, 3 only its owner and managers.
        FamilyService.Family family = LiveService.familyOf(room);
        String userId = String.valueOf(params.get("userId"));
        if (family != null && (room.authType == 2 && family.role(userId) == 0 || room.authType == 3 && !family.manages(userId))) {
            return Reply.json(reply.put("o", 1).put("m", room.authType == 2 ? "只有家族成员可以点歌" : "只有族长和管理员可以点歌"));
        }
        if (params.getOrDefault("songId", "").isEmpty()) {
            return Reply.json(reply.put("o", 1).put("m", "歌曲不存在"));
        }
        // A catalogue song has a lead vocal (KtvRoomLeadSongInfo's): the singer may switch it on.
        SongService.Song song = SongService.SONGS.get(params.get("songId"));
        if (song != null) {
            reply.put("galnoTecUrl", "http://sd.alpha.example/mp3/lead/" + song.id + ".wav").put("galnoTecEnabled", 1);
        }
        return Reply.json(reply.put("o", 0).put("m", ""));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "a" the song's play address; "o" 1 without a song id. */
    private static Reply playUrl(Request request) throws Exception {
        String songId = request.first("a");
        if (songId.isEmpty()) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "歌曲不存在"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", Server.base() + "/live/song/" + songId + ".wav"));
    }

    /** A member's base info ("a" id, "b" name); asked with userId/roomId (sealed) or a/b (plain). */
    private static Reply userBase(Request request) throws Exception {
        boolean queue = !request.first("a").isEmpty();
        String userId = queue ? request.first("a") : request.userId();
        Users.User user = Users.get(userId);
        JSONObject json = user == null
                ? new JSONObject().put("o", 1).put("m", "用户不存在")
                : new JSONObject().put("o", 0).put("a", Long.parseLong(userId)).put("b", user.nickname)
                        .put("c", PeopleService.headUrl(userId)).put("d", 1)
                        .put("h", LiveCars.USING.getOrDefault(userId, ""));
        return queue ? Reply.json(json) : sealed(json);
    }

    /** The end of a speech quiz song: its recognition use is logged against the room's song. */
    private static Reply speechEnd(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        if (room == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "房间不存在"));
        }
        System.out.println("[server] speech end room " + room.id + " song " + request.first("iid") + " usage " + request.first("usage"));
        return Reply.json(new JSONObject().put("o", 0));
    }

    /**
     * The box types a room is opened with (room_products.tsv) as parseRoomTypeList reads them for
     * the box page: "a2" the product (CreateRoom's bId), "a3" its picture, "a4" its price in
     * diamonds, "a1" the cost type (1, diamonds).
     */
    private static Reply typeList(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (LiveRooms.Product product : LiveRooms.PRODUCTS) {
            list.put(new JSONObject().put("a1", "1").put("a2", product.id)
                    .put("a3", Server.base() + "/live/room/" + product.id + ".png").put("a4", product.price).put("a5", ""));
        }
        return Reply.json(new JSONObject().put("o", "0").put("a", list));
    }
}
