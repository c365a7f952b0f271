// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The room part's K-song configuration: the song tabs and entries of the K-song page (GetKtvInfo) and of
 * the room page (GetKroomInfo), a song's lead vocal
 * (KtvRoomLeadSongInfo), the room notes (KtvNoteList, data/room_notes.tsv) and a room's ranking
 * (GetDkbList).
 */
final class LiveKtv {
    private LiveKtv() {
    }

    static void register() {
        Server.route("/api/GetKtvInfo", r -> Reply.json(songConfig("b", "b")));
        Server.route("/api/GetKroomInfo", r -> Reply.json(songConfig("a", "a").put("b", "search")));
        Server.route("/api/KtvRoomLeadSongInfo", LiveKtv::leadSong);
        Server.route("/api/KtvNoteList", LiveKtv::notes);
        Server.route("/api/GetDkbList", LiveKtv::ranking);
    }

    /**
     * The song types as tabs ("c": c3 id, c4 name) and the entries of data/ktv_entries.tsv under
     * listKey (1 address, 2 title, 3 icon, 4 place): the K-song page's recommendations, the room
     * page's tags.
     */
    private static JSONObject songConfig(String listKey, String prefix) throws Exception {
        JSONArray tabs = new JSONArray();
        for (java.util.Map.Entry<Integer, String> type : SongService.TYPES.entrySet()) {
            tabs.put(new JSONObject().put("c3", String.valueOf(type.getKey())).put("c4", type.getValue()).put("c5", ""));
        }
        JSONArray entries = new JSONArray();
        for (String line : Server.data("ktv_entries.tsv")) {
            String[] f = line.split("\t", -1);
            entries.put(new JSONObject().put(prefix + "1", f[0]).put(prefix + "2", f[1]).put(prefix + "3", f[2])
                    .put(prefix + "4", Integer.parseInt(f[3])));
        }
        return new JSONObject().put("o", 0).put("m", "").put(listKey, entries).put("c", tabs);
    }

    /** The song's lead vocal: "a" its address, "f" its size; "o" 1 for a song not in the catalogue. */
    private static Reply leadSong(Request request) throws Exception {
        SongService.Song song = SongService.SONGS.get(request.first("songId"));
        if (song == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "没有这首歌的导唱"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", "http://sd.alpha.example/mp3/lead/" + song.id + ".wav")
                .put("f", SongService.wav(song).length).put("vr", 1).put("i", 1).put("s", 0));
    }

    /** The room notes ("a" the picture prefix, "b" the notes), the same for every user. */
    private static Reply notes(Request request) throws Exception {
        JSONArray notes = new JSONArray();
        for (String line : Server.data("room_notes.tsv")) {
            String[] f = line.split("\t", -1);
            notes.put(new JSONObject().put("a", Integer.parseInt(f[0])).put("b", f[1]).put("c", f[2])
                    .put("d", Integer.parseInt(f[3])).put("e", f[4]));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", "http://sd.alpha.example/pic/icon/").put("b", notes));
    }

    /** A room's owner and members, ranked by the gifts each received; 25 a page, "np" 1 when more follow. */
    private static Reply ranking(Request request) throws Exception {
        LiveService.Room room = LiveService.room(request);
        if (room == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "房间不存在"));
        }
        List<String> ids = new ArrayList<>();
        ids.add(room.owner);
        synchronized (room.members) {
            for (String id : room.members) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        ids.sort((a, b) -> Integer.compare(LiveGifts.RECEIVED.getOrDefault(b, 0), LiveGifts.RECEIVED.getOrDefault(a, 0)));
        int size = Math.max(1, request.intParam("pageSize", 25));
        int from = (Math.max(1, request.intParam("page", 1)) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + size); i++) {
            String id = ids.get(i);
            list.put(new JSONObject().put("userId", id).put("nickname", LiveService.nameOf(id)).put("headUrl", "")
                    .put("rank", i + 1).put("headDress", "").put("headDressType", 0).put("car", "")
                    .put("charm", String.valueOf(LiveGifts.RECEIVED.getOrDefault(id, 0))).put("attention", 0).put("text", ""));
        }
        return Reply.json(new JSONObject().put("o", 0).put("np", from + size < ids.size() ? 1 : 0).put("a", list));
    }
}
