// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The song part: the users' cloud recordings (seeded from data/records.tsv, added by uploads), favourites and choruses. */
final class SongRecords {
    static final class Record {
        final String id;
        final String songId;
        final String userId;
        int score;
        int listens;
        byte[] audio;
        long time = System.currentTimeMillis();

        Record(String id, String songId, String userId, int score, int listens) {
            this.id = id;
            this.songId = songId;
            this.userId = userId;
            this.score = score;
            this.listens = listens;
        }
    }

    static final class Chorus {
        final String id;
        final String songId;
        final String leaderId;
        final List<String> joined = new java.util.concurrent.CopyOnWriteArrayList<>();

        Chorus(String id, String songId, String leaderId) {
            this.id = id;
            this.songId = songId;
            this.leaderId = leaderId;
        }
    }

    static final Map<String, Record> RECORDS = new ConcurrentHashMap<>();
    static final Map<String, Chorus> CHORUSES = new LinkedHashMap<>();
    /** Favourite record ids by user id, newest last. */
    static final Map<String, Set<String>> FAVORITES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(8000);

    private SongRecords() {
    }

    static void load() {
        for (String line : Server.data("records.tsv")) {
            String[] f = line.split("\t");
            RECORDS.put(f[0], new Record(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
        }
        for (String line : Server.data("choruses.tsv")) {
            String[] f = line.split("\t");
            Chorus chorus = new Chorus(f[0], f[1], f[2]);
            if (f.length > 4) {
                for (String id : f[4].split(",")) {
                    if (!id.trim().isEmpty()) {
                        chorus.joined.add(id.trim());
                    }
                }
            }
            CHORUSES.put(chorus.id, chorus);
        }
    }

    static void register() {
        Server.route("/api/GetSongBang", SongRecords::songBang);
        Server.route("/api/GetMyRecList", r -> Reply.json(myRecords(byUser(r.userId()), r)));
        Server.route("/api/QuerySpaceRec", r -> Reply.json(searchRecords(r.userId(), r.param("word").trim(), r)));
        Server.route("/api/SearchUserRecord", SongRecords::searchUserRecord);
        Server.route("/api/GetBackList", SongRecords::backList);
        Server.route("/api/UpdateDelBack", r -> Reply.text(deleteOwn(r.userId(), r.param("record_id")) ? "0" : "1"));
        Server.route("/api/DelRec", SongRecords::delRec);
        Server.route("/api/GetRecMp3", r -> {
            Record record = RECORDS.get(r.param("id"));
            return record == null ? Reply.json(new JSONObject().put("o", 1).put("m", "作品不存在"))
                    : Reply.json(new JSONObject().put("o", 0).put("a", mp3Url(record)));
        });
        Server.route("/api/RandomListenList", SongRecords::randomListen);
        Server.route("/api/AddFavorite", SongRecords::addFavorite);
        Server.route("/api/DelFavorite", SongRecords::delFavorite);
        Server.route("/api/SearchFavoriteSongs", SongRecords::searchFavorites);
        Server.route("/api/CheckSongUpload", SongRecords::checkUpload);
        Server.route("/api/UploadRecord", SongRecords::upload);
        Server.route("/api/ChorusHomePage", SongRecords::chorusHome);
        Server.route("/api/ChorusDetail", SongRecords::chorusDetail);
        Server.route("/api/GetChoursUserList", SongRecords::chorusUsers);
        Server.route("/api/SearchChorus", SongRecords::searchChorus);
        Server.route("/api/GetLeadSongList", SongRecords::leadSongList);
        Server.route("/api/QueryChorusSong", SongRecords::queryChorusSong);
        Server.route("/api/GetRecordInfoDetail", SongRecords::recordDetail);
        Server.route("/api/SearchMyLeaderOrPartChorus", SongRecords::searchMyChorus);
        Server.route("/api/SearchFriendChorus", SongRecords::searchFriendChorus);
        Server.route("/api/ReportRecord", SongRecords::report);
        Server.route("/api/GetLeadSong", r -> {
            if (!SongService.SONGS.containsKey(r.param("song_id"))) {
                return Reply.json(new JSONObject().put("o", 1).put("m", "歌曲不存在"));
            }
            Record best = null;
            for (Record record : RECORDS.values()) {
                if (record.songId.equals(r.param("song_id")) && (best == null || record.score > best.score)) {
                    best = record;
                }
            }
            // "2": the song has no lead vocal yet.
            return Reply.json(best == null ? new JSONObject().put("o", 2) : new JSONObject().put("o", 0).put("a", best.id));
        });
        Server.route("/api/UserChours", r -> chorusInfoList(r, c -> c.leaderId.equals(r.userId())));
        Server.route("/api/FriendPartChours", r -> chorusInfoList(r, c -> c.joined.contains(r.userId())));
        Server.route("/api/FriendChours", r -> chorusHomeOf(r, c -> PeopleService.follows(r.userId()).contains(c.leaderId)));
        Server.route("/api/ExportRecordInfo", SongRecords::exportInfo);
        Server.route("/api/ExportRecord", SongRecords::exportInfo);
        Server.prefix("/mp3/rec/", r -> {
            byte[] audio = audio(SongService.stem(r.path));
            return audio == null ? Reply.status(404, "no recording") : Reply.bytes("audio/wav", audio);
        });
    }

    // ---- helpers ----

    static String nick(String userId) {
        Users.User user = Users.get(userId);
        return user == null ? userId : user.nickname.isEmpty() ? user.account : user.nickname;
    }

    static String songName(Record record) {
        SongService.Song song = SongService.SONGS.get(record.songId);
        return song == null ? record.songId : song.name;
    }

    static String singer(Record record) {
        SongService.Song song = SongService.SONGS.get(record.songId);
        return song == null ? "" : song.singer;
    }

    static String mp3Url(Record record) {
        return SongService.SD + "/mp3/rec/" + record.id + ".wav";
    }

    static String head(String userId) {
        return SongService.SD + "/pic/icon/head_" + userId + ".png";
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    static <T> List<T> page(List<T> all, Request r) {
        int size = Math.max(1, r.intParam("page_size", r.intParam("pageSize", 20)));
        int from = Math.max(0, (r.intParam("page", 1) - 1) * size);
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    static boolean deleteOwn(String userId, String recordId) {
        Record record = RECORDS.get(recordId);
        if (record == null || !record.userId.equals(userId)) {
            return false;
        }
        RECORDS.remove(recordId);
        for (Set<String> favorites : FAVORITES.values()) {
            favorites.remove(recordId);
        }
        return true;
    }

    // ---- works ----

    /** A song's works, best score first (type 1) or newest first (type 2). */
    private static Reply songBang(Request r) throws Exception {
        List<Record> works = new ArrayList<>();
        for (Record record : RECORDS.values()) {
            if (record.songId.equals(r.param("song_id"))) {
                works.add(record);
            }
        }
        if ("2".equals(r.param("type"))) {
            works.sort((a, b) -> Long.compare(b.time, a.time));
        } else {
            works.sort((a, b) -> Integer.compare(b.score, a.score));
        }
        JSONArray items = new JSONArray();
        int rank = 1;
        for (Record record : page(works, r)) {
            items.put(new JSONObject().put("c1", record.userId).put("c2", "head_" + record.userId + ".png")
                    .put("c3", nick(record.userId)).put("c4", record.id).put("c5", songName(record))
                    .put("c6", String.valueOf(record.score)).put("c7", time(record.time)).put("ca", String.valueOf(rank++))
                    .put("cb", "0"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", SongService.SD + "/pic/icon/").put("c", items));
    }

    /** A user's works in the "p" list the space screens read. */
    static JSONObject myRecords(List<Record> records, Request r) throws Exception {
        JSONArray items = new JSONArray();
        for (Record record : page(records, r)) {
            items.put(new JSONObject().put("p1", songName(record)).put("p2", record.id).put("p3", "rec_" + record.id + ".png")
                    .put("p4", time(record.time)).put("p5", singer(record)).put("p7", String.valueOf(record.listens))
                    .put("p8", "0").put("p9", "0").put("pa", "0").put("pb", record.userId).put("pc", nick(record.userId))
                    .put("pd", "0").put("pe", String.valueOf(record.score)).put("pg", "1"));
        }
        return new JSONObject().put("o", 0).put("n", SongService.SD + "/pic/icon/").put("p", items)
                .put("b", records.size()).put("np", page(records, r).size() < records.size() ? 1 : 0);
    }

    /** The user's works whose song name or singer holds the word, in the "a" list. */
    static JSONObject searchRecords(String userId, String word, Request r) throws Exception {
        List<Record> found = new ArrayList<>();
        for (Record record : byUser(userId)) {
            if (!word.isEmpty() && (songName(record).contains(word) || singer(record).contains(word))) {
                found.add(record);
            }
        }
        JSONArray items = new JSONArray();
        for (Record record : page(found, r)) {
            items.put(new JSONObject().put("a1", record.id).put("a2", SongService.SD + "/pic/icon/rec_" + record.id + ".png")
                    .put("a4", songName(record)).put("a5", singer(record)).put("a6", time(record.time)).put("a7", "")
                    .put("a8", String.valueOf(record.score)).put("a9", String.valueOf(record.listens)).put("a10", "0")
                    .put("a12", "0").put("a13", record.userId).put("a14", nick(record.userId)));
        }
        return new JSONObject().put("o", 0).put("b", found.size()).put("np", 0).put("a", items);
    }

    /** The account screens search by "keyword" and read CloudRecord objects; the space screens by "word". */
    private static Reply searchUserRecord(Request r) throws Exception {
        if (r.params.containsKey("keyword")) {
            JSONArray list = new JSONArray();
            for (Record record : byUser(r.userId())) {
                if (songName(record).contains(r.param("keyword").trim())) {
                    list.put(new JSONObject().put("recordId", record.id).put("songName", songName(record)).put("status", 0));
                }
            }
            return Reply.ok(list);
        }
        return Reply.json(searchRecords(r.userId(), r.param("word").trim(), r));
    }

    /** The user's cloud backup: their works as SongItem2 rows ("a1".."a19"). */
    private static Reply backList(Request r) throws Exception {
        String user = r.userId();
        if (user.isEmpty()) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请先登录"));
        }
        JSONArray items = new JSONArray();
        for (Record record : page(byUser(user), r)) {
            SongService.Song song = SongService.SONGS.get(record.songId);
            items.put(new JSONObject().put("a1", record.id).put("a2", songName(record)).put("a3", singer(record))
                    .put("a4", String.valueOf(song == null ? 0 : song.seconds)).put("a5", mp3Url(record))
                    .put("a6", SongService.SD + "/lyric/lrc/" + record.songId + ".lrc").put("a7", SongService.SD + "/pic/icon/rec_" + record.id + ".png")
                    .put("a8", String.valueOf(audio(record.id).length)).put("a9", record.userId).put("a10", time(record.time))
                    .put("a11", SongService.SD + "/mp3/song/" + record.songId + ".wav").put("a13", "0")
                    .put("a14", "0").put("a15", String.valueOf(record.listens)).put("a16", "0").put("a18", nick(record.userId))
                    .put("a19", head(record.userId)));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", items));
    }

    /** Body: the user id (4 bytes, low byte first), the record id's length, the record id. */
    private static Reply delRec(Request r) {
        ByteBuffer body = ByteBuffer.wrap(r.body).order(ByteOrder.LITTLE_ENDIAN);
        if (r.body.length < 8) {
            return Reply.text("1");
        }
        String userId = String.valueOf(body.getInt());
        int length = body.getInt();
        if (length < 0 || length > body.remaining()) {
            return Reply.text("1");
        }
        byte[] id = new byte[length];
        body.get(id);
        String recordId = new String(id, StandardCharsets.UTF_8);
        return Reply.text(deleteOwn(userId, recordId) || SongChorus.deleteOwn(userId, recordId) ? "0" : "1");
    }

    private static Reply randomListen(Request r) throws Exception {
        List<Record> all = new ArrayList<>(RECORDS.values());
        // The best-scored works first.
        all.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : a.id.compareTo(b.id));
        JSONArray list = new JSONArray();
        for (Record record : page(all, r)) {
            list.put(new JSONObject().put("id", record.id).put("song_name", songName(record)).put("user_name", nick(record.userId))
                    .put("user_head_url", head(record.userId)).put("songHeadUrl", SongService.SD + "/pic/song/" + record.songId + ".png"));
        }
        return Reply.json(new JSONObject().put("success", "1").put("dataList", list));
    }

    // ---- favourites (of works) ----

    private static Reply addFavorite(Request r) throws Exception {
        String user = r.first("token", "user_id");
        String recordId = r.param("record_id");
        // The codes as the player and the web page read them: -99 sign in, 1 failed, 2 already kept.
        if (user.isEmpty() || Users.get(user) == null) {
            return Reply.fail(-99, "请先登录");
        }
        if (!RECORDS.containsKey(recordId)) {
            return Reply.fail(1, "作品不存在");
        }
        if (!FAVORITES.computeIfAbsent(user, k -> Collections.synchronizedSet(new java.util.LinkedHashSet<>())).add(recordId)) {
            return Reply.fail(2, "已经收藏过了");
        }
        return Reply.ok(recordId);
    }

    /** The player's delete (GET, sing_id) reads a bare number; the account API's (record_id) reads "o". */
    private static Reply delFavorite(Request r) throws Exception {
        // The favourites screen sends its selected ids joined by commas.
        Set<String> favorites = FAVORITES.get(r.userId());
        boolean removed = favorites != null;
        for (String recordId : r.first("sing_id", "record_id").split(",")) {
            removed &= favorites != null && favorites.remove(recordId.trim());
        }
        if (r.params.containsKey("sing_id")) {
            return Reply.text(removed ? "0" : "1");
        }
        return removed ? Reply.ok(null) : Reply.fail(1, "没有收藏该作品");
    }

    private static Reply searchFavorites(Request r) throws Exception {
        String word = r.param("keyword").trim();
        JSONArray list = new JSONArray();
        Set<String> favorites = FAVORITES.getOrDefault(r.userId(), Collections.emptySet());
        for (String id : new ArrayList<>(favorites)) {
            Record record = RECORDS.get(id);
            if (record != null && (word.isEmpty() || songName(record).contains(word) || singer(record).contains(word))) {
                list.put(new JSONObject().put("id", record.id).put("recId", record.id).put("songName", songName(record))
                        .put("name", songName(record)).put("singer", singer(record)).put("mp3Url", mp3Url(record))
                        .put("imageUrl", SongService.SD + "/pic/song/" + record.songId + ".png").put("userId", record.userId)
                        .put("nickName", nick(record.userId)).put("headUrl", head(record.userId)).put("uploadTime", time(record.time))
                        // The song the favourites' play button hands to the music player.
                        .put("randomSong", new JSONObject().put("id", record.id).put("songId", record.songId)
                                .put("songName", songName(record)).put("singer", singer(record)).put("userId", record.userId)
                                .put("userName", nick(record.userId)).put("headUrl", head(record.userId))));
            }
        }
        // The screen reads the count and whether more pages follow from the rows (one page holds them all).
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("totalCount", list.length()).put("hasMore", false);
        }
        return Reply.ok(list);
    }

    // ---- upload ----

    private static Reply checkUpload(Request r) throws Exception {
        String user = r.userId();
        if (user.isEmpty() || Users.get(user) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("error_msg", "请先登录"));
        }
        if (!SongService.SONGS.containsKey(r.param("song_id"))) {
            return Reply.json(new JSONObject().put("o", 2).put("error_msg", "歌曲不存在，无法上传"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", user).put("b", "r" + NEXT_ID.incrementAndGet()));
    }

    /** The recording's bytes are the body; user_id, song_id and record_id in the query. */
    private static Reply upload(Request r) throws Exception {
        String user = r.userId();
        if (user.isEmpty() || Users.get(user) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "请先登录"));
        }
        if (!SongService.SONGS.containsKey(r.param("song_id")) || r.body.length == 0) {
            return Reply.json(new JSONObject().put("o", 2).put("m", "作品无法上传"));
        }
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        Record record = new Record(id, r.param("song_id"), user, r.intParam("score", 0), 0);
        record.audio = r.body;
        RECORDS.put(id, record);
        int kind = r.intParam("upload_type", 1) == 3 ? 2 : 1;
        return Reply.json(new JSONObject().put("o", 0).put("a", id).put("b", "http://share-a.example/player?id=" + id).put("c", kind));
    }

    // ---- choruses ----

    static String xml(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static Reply chorusHome(Request r) {
        return chorusHomeOf(r, c -> true);
    }

    private static Reply chorusHomeOf(Request r, java.util.function.Predicate<Chorus> which) {
        List<Chorus> list = new ArrayList<>();
        for (Chorus chorus : CHORUSES.values()) {
            if (which.test(chorus)) {
                list.add(chorus);
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
        for (Chorus chorus : page(list, r)) {
            SongService.Song song = SongService.SONGS.get(chorus.songId);
            Users.User leader = Users.get(chorus.leaderId);
            out.append("<item>").append(xml("sing_id", chorus.id)).append(xml("user_id", chorus.leaderId))
                    .append(xml("song_id", chorus.id)).append(xml("user_name", nick(chorus.leaderId)))
                    .append(xml("gender", leader == null ? "0" : leader.gender)).append(xml("song_name", song == null ? "" : song.name))
                    .append(xml("singer_name", song == null ? "" : song.singer)).append(xml("record_date", time(System.currentTimeMillis()))).append(xml("header_url", head(chorus.leaderId)))
                    .append(xml("song_type", "0")).append(xml("lrc_type", "0")).append(xml("count", chorus.joined.size())).append("</item>");
        }
        return Reply.xml(out.append("</list>").toString());
    }

    /**
     * A user's choruses (led or joined) as the ChorusInfo items of the XML handlers; song_id, as in
     * the home list, is the chorus's own work, by which the app opens and deletes it.
     */
    private static Reply chorusInfoList(Request r, java.util.function.Predicate<Chorus> which) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
        List<Chorus> list = new ArrayList<>();
        for (Chorus chorus : CHORUSES.values()) {
            if (which.test(chorus)) {
                list.add(chorus);
            }
        }
        for (Chorus chorus : page(list, r)) {
            SongService.Song song = SongService.SONGS.get(chorus.songId);
            out.append("<item>").append(xml("id", chorus.id)).append(xml("chorus_id", chorus.id)).append(xml("song_id", chorus.id))
                    .append(xml("song_name", song == null ? "" : song.name)).append(xml("singer_name", song == null ? "" : song.singer))
                    .append(xml("user_id", chorus.leaderId)).append(xml("user_name", nick(chorus.leaderId)))
                    .append(xml("head_url", head(chorus.leaderId))).append(xml("count", chorus.joined.size())).append("</item>");
        }
        return Reply.xml(out.append("</list>").toString());
    }

    /** Exporting a work is a VIP right: without VIP (the stand-in's answer for everyone) none are left. */
    private static Reply exportInfo(Request r) throws Exception {
        Record record = RECORDS.get(r.param("recordId"));
        if (record == null) {
            return Reply.json(new JSONObject().put("o", 2).put("m", "作品不存在"));
        }
        return Reply.json(new JSONObject().put("o", 1).put("m", "您当前非VIP，无法导出"));
    }

    private static Reply chorusDetail(Request r) {
        Chorus chorus = CHORUSES.get(r.param("record_id"));
        if (chorus == null) {
            return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><detail></detail>");
        }
        SongService.Song song = SongService.SONGS.get(chorus.songId);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><detail>");
        out.append(xml("id", chorus.id)).append(xml("chorus_id", chorus.id)).append(xml("song_id", chorus.songId))
                .append(xml("song_name", song == null ? "" : song.name)).append(xml("singer_name", song == null ? "" : song.singer))
                .append(xml("user_id", chorus.leaderId)).append(xml("user_name", nick(chorus.leaderId)))
                .append(xml("head_url", head(chorus.leaderId))).append(xml("mp3_url", SongService.SD + "/mp3/song/" + chorus.songId + ".wav"))
                .append(xml("lrc_url", SongService.SD + "/lyric/lrc/" + chorus.songId + ".lrc")).append(xml("count", chorus.joined.size()));
        for (String userId : page(chorus.joined, r)) {
            out.append("<item>").append(xml("user_id", userId)).append(xml("user_name", nick(userId)))
                    .append(xml("head_url", head(userId))).append(xml("part_info", "B")).append("</item>");
        }
        return Reply.xml(out.append("</detail>").toString());
    }

    private static Reply chorusUsers(Request r) throws Exception {
        Chorus chorus = CHORUSES.get(r.param("record_id"));
        if (chorus == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "合唱不存在"));
        }
        JSONArray users = new JSONArray();
        for (String userId : chorus.joined) {
            users.put(new JSONObject().put("b1", userId).put("b2", nick(userId)).put("b3", head(userId)).put("b4", "B"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", String.valueOf(users.length())).put("b", users));
    }

    private static Reply searchChorus(Request r) throws Exception {
        String word = r.param("song_name").trim();
        JSONArray items = new JSONArray();
        for (Chorus chorus : CHORUSES.values()) {
            SongService.Song song = SongService.SONGS.get(chorus.songId);
            if (song != null && !word.isEmpty() && song.matches(word)) {
                items.put(new JSONObject().put("e1", chorus.id).put("e2", chorus.songId + ".wav").put("e3", "head_" + chorus.leaderId + ".png")
                        .put("e4", "mp3/song/" + chorus.songId + ".wav").put("e5", "lyric/lrc/" + chorus.songId + ".lrc")
                        .put("e6", song.name).put("e7", chorus.leaderId).put("e8", nick(chorus.leaderId))
                        .put("e9", time(System.currentTimeMillis())).put("ea", String.valueOf(chorus.joined.size())).put("eb", song.singer));
            }
        }
        // Prefixes: "a" the files, "b" the heads, "c" audio and lyrics.
        return Reply.json(new JSONObject().put("o", 0).put("a", SongService.SD + "/mp3/song/")
                .put("b", SongService.SD + "/pic/icon/").put("c", SongService.SD + "/").put("e", items));
    }

    /** Choruses whose song name or singer holds the word, for the song search ("a1".."a11"). */
    private static Reply queryChorusSong(Request r) throws Exception {
        String word = r.param("word").trim();
        List<Chorus> found = new ArrayList<>();
        for (Chorus chorus : CHORUSES.values()) {
            SongService.Song song = SongService.SONGS.get(chorus.songId);
            if (song != null && !word.isEmpty() && song.matches(word)) {
                found.add(chorus);
            }
        }
        JSONArray items = new JSONArray();
        for (Chorus chorus : page(found, r)) {
            SongService.Song song = SongService.SONGS.get(chorus.songId);
            items.put(new JSONObject().put("a1", chorus.id).put("a2", song.name).put("a3", song.singer)
                    .put("a4", SongService.SD + "/pic/song/" + song.id + ".png").put("a5", chorus.leaderId).put("a6", nick(chorus.leaderId))
                    .put("a7", SongService.SD + "/mp3/song/" + song.id + ".wav").put("a8", SongService.SD + "/lyric/lrc/" + song.id + ".lrc")
                    .put("a9", "0").put("a10", String.valueOf(song.seconds)).put("a11", head(chorus.leaderId)));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", items));
    }

    /** A work or chorus to sing along to: its audio and lyric (the reply is read only encrypted). */
    private static Reply recordDetail(Request r) throws Exception {
        String id = r.param("recordId");
        Chorus chorus = CHORUSES.get(id);
        Record record = RECORDS.get(id);
        String songId = chorus != null ? chorus.songId : record != null ? record.songId : null;
        JSONObject json;
        if (songId == null) {
            json = new JSONObject().put("o", "1").put("m", "作品不存在");
        } else {
            byte[] audio = record != null ? audio(id) : SongService.wav(SongService.SONGS.get(songId));
            json = new JSONObject().put("o", "0").put("record_id", id)
                    .put("record_url", record != null ? mp3Url(record) : SongService.SD + "/mp3/song/" + songId + ".wav")
                    .put("record_len", audio.length).put("lrc_url", SongService.SD + "/lyric/lrc/" + songId + ".lrc")
                    .put("lrc_len", SongService.lyricBytes(SongService.SONGS.get(songId)).length).put("lrc_type", 0).put("song_id", songId);
        }
        return Reply.bytes("application/octet-stream", com.welrafen.kcrypt.KCryptor.encrypt(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static boolean chorusMatches(Chorus chorus, String word) {
        SongService.Song song = SongService.SONGS.get(chorus.songId);
        return song != null && !word.isEmpty() && song.matches(word);
    }

    /** The user's choruses (type 2 led, 3 joined) whose song holds the word. */
    private static Reply searchMyChorus(Request r) throws Exception {
        String user = r.userId();
        boolean led = r.intParam("type", 2) == 2;
        JSONArray items = new JSONArray();
        for (Chorus chorus : CHORUSES.values()) {
            boolean mine = led ? chorus.leaderId.equals(user) : chorus.joined.contains(user);
            if (mine && chorusMatches(chorus, r.param("word").trim())) {
                SongService.Song song = SongService.SONGS.get(chorus.songId);
                items.put(new JSONObject().put("a1", chorus.id).put("a2", song.name).put("a3", song.singer).put("a4", chorus.leaderId)
                        .put("a5", nick(chorus.leaderId)).put("a6", String.valueOf(chorus.joined.size())).put("a7", time(System.currentTimeMillis()))
                        .put("a8", SongService.SD + "/mp3/song/" + song.id + ".wav").put("a9", "head_" + chorus.leaderId + ".png"));
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("headUrl", SongService.SD + "/pic/icon/").put("np", 0).put("a", items));
    }

    /** Choruses led by those the user follows whose song holds the word. */
    private static Reply searchFriendChorus(Request r) throws Exception {
        JSONArray items = new JSONArray();
        for (Chorus chorus : CHORUSES.values()) {
            if (PeopleService.follows(r.userId()).contains(chorus.leaderId) && chorusMatches(chorus, r.param("word").trim())) {
                SongService.Song song = SongService.SONGS.get(chorus.songId);
                items.put(new JSONObject().put("a1", chorus.id).put("a2", chorus.id).put("a3", song.id + ".wav")
                        .put("a4", "head_" + chorus.leaderId + ".png").put("a5", SongService.SD + "/mp3/song/" + song.id + ".wav")
                        .put("a6", SongService.SD + "/lyric/lrc/" + song.id + ".lrc").put("a7", song.name).put("a8", chorus.leaderId)
                        .put("a9", nick(chorus.leaderId)).put("a10", time(System.currentTimeMillis())).put("a11", String.valueOf(chorus.joined.size())));
            }
        }
        return Reply.json(new JSONObject().put("o", 0).put("headUrl", SongService.SD + "/pic/icon/").put("np", 0).put("a", items));
    }

    static final List<String[]> REPORTS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static Reply report(Request r) throws Exception {
        if (!RECORDS.containsKey(r.param("recordId"))) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "作品不存在"));
        }
        if (r.param("content").trim().isEmpty()) {
            return Reply.json(new JSONObject().put("o", 2).put("m", "请填写举报内容"));
        }
        REPORTS.add(new String[]{r.userId(), r.param("recordId"), r.param("content")});
        return Reply.json(new JSONObject().put("o", 0).put("m", "举报成功"));
    }

    /** The lead vocal works of a song: "a" the best ones, "b" the newest. */
    private static Reply leadSongList(Request r) throws Exception {
        List<Record> works = new ArrayList<>();
        for (Record record : RECORDS.values()) {
            if (record.songId.equals(r.param("songId"))) {
                works.add(record);
            }
        }
        if (works.isEmpty() && !SongService.SONGS.containsKey(r.param("songId"))) {
            return Reply.json(new JSONObject().put("0", "1"));
        }
        List<Record> best = new ArrayList<>(works);
        best.sort((a, b) -> Integer.compare(b.score, a.score));
        List<Record> newest = new ArrayList<>(works);
        newest.sort((a, b) -> Long.compare(b.time, a.time));
        return Reply.json(new JSONObject().put("o", 0).put("a", leadSection("a", "高分领唱", best)).put("b", leadSection("b", "最新领唱", newest)));
    }

    private static JSONObject leadSection(String key, String title, List<Record> works) throws Exception {
        JSONArray items = new JSONArray();
        int rank = 1;
        for (Record record : works) {
            items.put(new JSONObject().put(key + "20", record.userId).put(key + "21", head(record.userId)).put(key + "23", nick(record.userId))
                    .put(key + "24", "0").put(key + "25", songName(record)).put(key + "26", time(record.time))
                    .put(key + "27", String.valueOf(rank++)).put(key + "28", "0").put(key + "29", record.id));
        }
        return new JSONObject().put(key + "1", title).put(key + "2", items);
    }

    static List<Record> byUser(String userId) {
        List<Record> list = new ArrayList<>();
        for (Record record : RECORDS.values()) {
            if (record.userId.equals(userId)) {
                list.add(record);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    static Integer bestScore(String userId, String songId) {
        Integer best = null;
        for (Record record : byUser(userId)) {
            if (record.songId.equals(songId) && (best == null || record.score > best)) {
                best = record.score;
            }
        }
        return best;
    }

    /** The recording's sound: what was uploaded, else the song's tone. */
    static byte[] audio(String recordId) {
        Record record = RECORDS.get(recordId);
        if (record == null) {
            return null;
        }
        if (record.audio != null) {
            return record.audio;
        }
        SongService.Song song = SongService.SONGS.get(record.songId);
        return song == null ? null : SongService.wav(song);
    }
}
