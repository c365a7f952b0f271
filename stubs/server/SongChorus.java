// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The song part: a chorus's singers as the online player lists them, the user's choruses searched and
 * their photo setting, the user's works as the record pickers list them, the photos shown with a
 * work, and deleting a chorus the user led or leaving one joined.
 */
final class SongChorus {
    /** Whether a chorus's work shows the others' photos too (1) or only its leader's (0), by chorus id. */
    static final Map<String, Integer> SHOW_OTHERS = new ConcurrentHashMap<>();

    private SongChorus() {
    }

    static void register() {
        Server.route("/api/GetChorusInfo", SongChorus::chorusInfo);
        Server.route("/api/SearchUserChorusRecord", SongChorus::searchUserChorus);
        Server.route("/api/UpdateChorusPhotoSetting", SongChorus::photoSetting);
        Server.route("/api/GetUserRecordList", SongChorus::userRecordList);
        Server.route("/api/SearachMyRecList", SongChorus::userRecordList);
        Server.route("/api/GetRecordImgList", SongChorus::recordImages);
    }

    private static SongRecords.Chorus chorus(String... ids) {
        for (String id : ids) {
            SongRecords.Chorus chorus = SongRecords.CHORUSES.get(id);
            if (chorus != null) {
                return chorus;
            }
        }
        return null;
    }

    /** DelRec of a chorus: its leader deletes it, one who joined leaves it. */
    static boolean deleteOwn(String userId, String chorusId) {
        SongRecords.Chorus chorus = SongRecords.CHORUSES.get(chorusId);
        if (chorus == null) {
            return false;
        }
        if (chorus.leaderId.equals(userId)) {
            synchronized (SongRecords.CHORUSES) {
                SongRecords.CHORUSES.remove(chorusId);
            }
            return true;
        }
        return chorus.joined.remove(userId);
    }

    /** The singers who joined the chorus named by rec_id or chorus_id ("d"; key "0" is 1 when none is). */
    private static Reply chorusInfo(Request r) throws Exception {
        SongRecords.Chorus chorus = chorus(r.param("rec_id"), r.param("chorus_id"));
        if (chorus == null) {
            return Reply.json(new JSONObject().put("0", "1"));
        }
        SongService.Song song = SongService.SONGS.get(chorus.songId);
        List<String> page = SongRecords.page(chorus.joined, r);
        JSONArray singers = new JSONArray();
        for (String userId : page) {
            singers.put(new JSONObject().put("d1", userId).put("d2", SongRecords.nick(userId)).put("d3", "head_" + userId + ".png")
                    .put("d4", "").put("d5", SongRecords.time(System.currentTimeMillis())).put("d6", "mp3/song/" + chorus.songId + ".wav")
                    .put("d7", "mp3/song/" + chorus.songId + ".wav").put("d8", "lyric/lrc/" + chorus.songId + ".lrc")
                    .put("d9", 0).put("da", 0).put("db", song == null ? 0 : song.seconds).put("dc", 0));
        }
        int shown = Math.max(0, (r.intParam("page", 1) - 1) * r.intParam("page_size", 20)) + page.size();
        return Reply.json(new JSONObject().put("o", 0).put("np", shown < chorus.joined.size() ? 1 : 0)
                .put("a", SongService.SD + "/").put("b", SongService.SD + "/pic/icon/").put("e", SongService.SD + "/").put("d", singers));
    }

    /** The user's choruses (type 3 those joined, else those led) whose song name or singer holds the word. */
    private static Reply searchUserChorus(Request r) throws Exception {
        String user = r.userId();
        if (Users.get(user) == null) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        boolean joined = r.intParam("type", 0) == 3;
        List<SongRecords.Chorus> found = new ArrayList<>();
        synchronized (SongRecords.CHORUSES) {
            for (SongRecords.Chorus chorus : SongRecords.CHORUSES.values()) {
                boolean mine = joined ? chorus.joined.contains(user) : chorus.leaderId.equals(user);
                if (mine && SongRecords.chorusMatches(chorus, r.param("word").trim())) {
                    found.add(chorus);
                }
            }
        }
        JSONArray items = new JSONArray();
        for (SongRecords.Chorus chorus : SongRecords.page(found, r)) {
            SongService.Song song = SongService.SONGS.get(chorus.songId);
            items.put(new JSONObject().put("a1", chorus.id).put("a2", SongService.SD + "/pic/song/" + song.id + ".png")
                    .put("a4", song.name).put("a5", song.singer).put("a6", "0").put("a7", String.valueOf(chorus.joined.size()))
                    .put("a8", "0").put("a10", "1").put("a11", chorus.leaderId).put("a12", SongRecords.nick(chorus.leaderId)));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", items));
    }

    /** Body (encrypted): recordId, status (1 the others' photos shown too, 0 only the leader's). */
    private static Reply photoSetting(Request r) throws Exception {
        if (chorus(r.param("recordId")) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "合唱不存在"));
        }
        SHOW_OTHERS.put(r.param("recordId"), r.intParam("status", 1));
        return Reply.json(new JSONObject().put("o", 0).put("m", "设置成功"));
    }

    /**
     * The user's works, newest first, or those whose song name or singer holds the "word" searched:
     * "a" how many, "b" the page, "c" the works.
     */
    private static Reply userRecordList(Request r) throws Exception {
        String user = r.userId();
        if (Users.get(user) == null) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        List<SongRecords.Record> works = SongRecords.byUser(user);
        String word = r.param("word").trim();
        works.removeIf(record -> !SongRecords.songName(record).contains(word) && !SongRecords.singer(record).contains(word));
        JSONArray items = new JSONArray();
        for (SongRecords.Record record : SongRecords.page(works, r)) {
            items.put(new JSONObject().put("c1", record.id).put("c2", SongRecords.songName(record))
                    .put("c3", SongService.SD + "/pic/icon/rec_" + record.id + ".png").put("c4", record.score)
                    .put("c5", record.listens).put("c6", SongRecords.time(record.time)).put("c7", "0")
                    .put("c8", SongRecords.singer(record)));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", works.size()).put("b", r.intParam("page", 1)).put("c", items));
    }

    /**
     * The photos shown with a work: its singer's album photos. A duet names both singers and both
     * works ("a|b"); a chorus set to show only its leader's photos shows only those.
     */
    private static Reply recordImages(Request r) throws Exception {
        String[] works = r.param("record_id").split("\\|");
        if (!SongRecords.RECORDS.containsKey(works[0]) && chorus(works[0]) == null) {
            return Reply.json(new JSONObject().put("o", "1"));
        }
        SongRecords.Chorus chorus = chorus(works);
        boolean leaderOnly = chorus != null && SHOW_OTHERS.getOrDefault(chorus.id, 1) == 0;
        JSONArray photos = new JSONArray();
        for (String owner : r.param("user_id").split("\\|")) {
            if (leaderOnly && !owner.equals(chorus.leaderId)) {
                continue;
            }
            for (FamilyAlbum.Photo photo : FamilyAlbum.PHOTOS.getOrDefault(owner, new ArrayList<>())) {
                photos.put(new JSONObject().put("a1", photo.name + ".png").put("a2", photo.date).put("a3", "1").put("a4", photo.url()));
            }
        }
        String album = Server.base() + "/s6/album/";
        return Reply.json(new JSONObject().put("o", 0).put("b", album).put("c", album).put("a", photos));
    }
}
