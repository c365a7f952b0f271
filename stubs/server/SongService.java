// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend's replacement for songs, downloads, recordings and choruses: the song catalogue
 * (data/songs.tsv, singers.tsv, song_types.tsv, hot_words.tsv), its media under the sd host (a WAV
 * tone per song, a word-timed lyric made from the catalogue's lines, one-colour pictures), the
 * users' favourites and cloud recordings (records.tsv), choruses (choruses.tsv), week tasks and the
 * K-song award.
 */
final class SongService {
    /** The host the app's song media live under (UrlConfig's sd host), sent on to this server. */
    static final String SD = "http://sd.alpha.example";

    static final class Song {
        final String id;
        final String name;
        final String singer;
        final int typeId;
        final String language;
        final int seconds;
        final String[] lines;
        int plays;

        Song(String[] f) {
            id = f[0];
            name = f[1];
            singer = f[2];
            typeId = Integer.parseInt(f[3]);
            language = f[4];
            seconds = Integer.parseInt(f[5]);
            lines = f[6].split("\\|");
        }

        boolean matches(String word) {
            return name.contains(word) || singer.contains(word);
        }
    }

    static final Map<String, Song> SONGS = new LinkedHashMap<>();
    static final Map<String, String[]> SINGERS = new LinkedHashMap<>();
    static final Map<Integer, String> TYPES = new LinkedHashMap<>();
    static final List<String> HOT_WORDS = new ArrayList<>();
    /** The K-song awards a user has taken, by user id and song id. */
    static final Set<String> AWARDS_TAKEN = ConcurrentHashMap.newKeySet();
    static final Set<String> WEEK_REWARDS_TAKEN = ConcurrentHashMap.newKeySet();
    /** The best week-task score sung, by user id and song id. */
    static final Map<String, Integer> WEEK_SCORES = new ConcurrentHashMap<>();
    static final List<String[]> FEEDBACK = new CopyOnWriteArrayList<>();

    private SongService() {
    }

    static void register() {
        for (String line : Server.data("songs.tsv")) {
            Song song = new Song(line.split("\t"));
            SONGS.put(song.id, song);
        }
        for (String line : Server.data("singers.tsv")) {
            String[] f = line.split("\t");
            SINGERS.put(f[0], f);
        }
        for (String line : Server.data("song_types.tsv")) {
            String[] f = line.split("\t");
            TYPES.put(Integer.parseInt(f[0]), f[1]);
        }
        HOT_WORDS.addAll(Server.data("hot_words.tsv"));
        SongRecords.load();

        Server.route("/api/GetHotSearchList", r -> Reply.json(new JSONObject().put("o", 0).put("a", String.join("|", HOT_WORDS))));
        Server.route("/api/GetSearchWordList", SongService::searchWords);
        Server.route("/api/QuerySong", SongService::querySong);
        Server.route("/api/QuerySystemSong", r -> Reply.json(page(r, find(r.param("word").trim()), "a")));
        // Online (web) songs and video (YouTube) songs come from outside services, not the catalogue: none here,
        // in the lists their callers read ("c" and "j", "k"); QuerySong lists neither, so no "more" row leads to them.
        Server.route("/api/QueryNetSong", r -> Reply.json(new JSONObject().put("o", 0).put("c", new JSONArray())));
        Server.route("/api/QueryYoutubeSong", r -> Reply.json(new JSONObject().put("o", 0).put("k", new JSONArray())));
        Server.route("/api/GetSongList", SongService::songList);
        Server.route("/api/GetSongRecomList", SongService::songList);
        Server.route("/api/GetSongListBySinger", r -> Reply.json(page(r, bySinger(r.first("artist", "singer")), "a")));
        Server.route("/api/GetSongTypeGroup", SongService::typeGroup);
        Server.route("/api/GetSongInfoBySongType", r -> Reply.json(page(r, byType(r.intParam("song_type", -1)), "a")));
        Server.route("/api/GetSongInfoDetail", SongService::songDetail);
        Server.route("/api/GetSongLrc", r -> {
            Song song = SONGS.get(r.first("song_id", "songId"));
            return song == null ? Reply.fail(1, "歌曲不存在") : Reply.text(lyric(song));
        });
        Server.route("/api/DownloadSongCount", r -> {
            Song song = SONGS.get(r.first("song_id", "songId"));
            if (!PayService.verified(r.userId(), r.param("verifyCode"))) {
                return Reply.fail(1, "校验码错误");
            }
            if (song != null) {
                song.plays++;
            }
            return Reply.result(song == null ? 1 : 0, song == null ? "歌曲不存在" : "ok", null);
        });
        Server.route("/api/GetPrivinixRank", SongService::privinixRank);
        Server.route("/api/GetWeekTaskList", SongService::weekTasks);
        Server.route("/api/GetPrivinixInfo", r -> {
            JSONArray types = new JSONArray();
            for (Map.Entry<Integer, String> type : TYPES.entrySet()) {
                types.put(new JSONObject().put("a1", type.getKey()).put("a2", type.getValue()));
            }
            return Reply.json(new JSONObject().put("o", 0).put("v", SONGS.size()).put("a", types));
        });
        Server.route("/api/GetWeekTaskReward", SongService::weekTaskReward);
        Server.route("/api/UploadWeekTaskScore", SongService::weekTaskScore);
        Server.route("/api/CheckSongStatus", r -> SONGS.containsKey(r.param("song_id"))
                ? Reply.ok(null) : Reply.fail(1, "歌曲已下架"));

        Server.route("/api/GetKSongAwardSecret", SongService::awardSecret);
        Server.route("/api/CheckKSongAward", SongService::checkAward);
        // The sing-complete lottery carries the pay secret as its code (PriviNixAwardManager.drawReward).
        Server.route("/api/SingComplatReward", r -> PayService.verified(r.userId(), r.param("code")) ? lottery(r)
                : Reply.json(new JSONObject().put("o", 1).put("m", "校验失败").put("notLotteryStr", "本次演唱无法参与抽奖")));
        Server.route("/api/ReceiveKSongAward", SongService::receiveAward);
        Server.route("/api/SongFeedback", SongService::feedback);
        Server.route("/api/YoungstersSonglist", r -> Reply.json(youngsters(r, new ArrayList<>(SONGS.values()))));
        Server.route("/api/YoungstersSearchSonglist", r -> Reply.json(youngsters(r, find(r.first("word", "keyword", "song_name")))));

        Server.prefix("/mp3/", SongService::media);
        Server.prefix("/lyric/", SongService::media);
        Server.prefix("/pic/icon/", SongService::picture);
        Server.prefix("/pic/cf/", SongService::picture);
        Server.prefix("/pic/kr/", SongService::picture);
        Server.prefix("/pic/song/", SongService::picture);
        Server.prefix("/pic/singer/", SongService::picture);
        SongRecords.register();
        SongPlayerInfo.register();
        SongChorus.register();
        // The player's pet panel (the people part's pets), registered with the player's other requests.
        PeoplePets.register();
    }

    // ---- the catalogue ----

    static List<Song> find(String word) {
        List<Song> found = new ArrayList<>();
        for (Song song : SONGS.values()) {
            if (!word.isEmpty() && song.matches(word)) {
                found.add(song);
            }
        }
        return found;
    }

    static List<Song> bySinger(String singer) {
        List<Song> found = new ArrayList<>();
        for (Song song : SONGS.values()) {
            if (song.singer.equals(singer)) {
                found.add(song);
            }
        }
        return found;
    }

    static List<Song> byType(int typeId) {
        List<Song> found = new ArrayList<>();
        for (Song song : SONGS.values()) {
            if (song.typeId == typeId) {
                found.add(song);
            }
        }
        return found;
    }

    /** Most downloaded first, then in catalogue order. */
    static List<Song> ranked() {
        List<Song> list = new ArrayList<>(SONGS.values());
        list.sort((a, b) -> Integer.compare(b.plays, a.plays));
        return list;
    }

    /** A song as the app's system-song parser reads it, every field under key + number. */
    static JSONObject songJson(Song song, String key) throws Exception {
        JSONObject json = new JSONObject();
        json.put(key + "1", song.id);
        json.put(key + "2", song.name);
        json.put(key + "3", song.singer);
        json.put(key + "4", SD + "/pic/song/" + song.id + ".png");
        json.put(key + "5", SD + "/mp3/song/" + song.id + ".wav");
        json.put(key + "6", "0");
        json.put(key + "7", SD + "/lyric/lrc/" + song.id + ".lrc");
        json.put(key + "8", String.valueOf(wav(song).length));
        json.put(key + "10", String.valueOf(song.seconds));
        json.put(key + "15", TYPES.getOrDefault(song.typeId, ""));
        json.put(key + "16", song.language);
        // The title the song lists show (Song.getTitle).
        json.put(key + "19", song.name);
        json.put(key + "32", "1");
        json.put(key + "33", "0");
        json.put(key + "36", String.valueOf(song.plays));
        return json;
    }

    static JSONArray songArray(List<Song> songs, String key) throws Exception {
        JSONArray array = new JSONArray();
        for (Song song : songs) {
            array.put(songJson(song, key));
        }
        return array;
    }

    /** One page (page from 1, page_size) of the songs under key, with "np" 1 when more follow. */
    static JSONObject page(Request r, List<Song> songs, String key) throws Exception {
        int size = Math.max(1, r.intParam("page_size", 20));
        int from = Math.max(0, (r.intParam("page", 1) - 1) * size);
        List<Song> part = from >= songs.size() ? Collections.emptyList() : songs.subList(from, Math.min(songs.size(), from + size));
        return new JSONObject().put("o", 0).put(key, songArray(part, key)).put("np", from + size < songs.size() ? 1 : 0);
    }

    private static Reply searchWords(Request r) throws Exception {
        String word = r.param("word").trim();
        JSONArray words = new JSONArray();
        for (Song song : find(word)) {
            words.put(new JSONObject().put("a1", song.name));
        }
        return Reply.json(new JSONObject().put("o", 0).put("a", words));
    }

    /** The search: system songs whose name or singer holds the word; "a" 1 when more than ten. */
    private static Reply querySong(Request r) throws Exception {
        String word = r.param("word").trim();
        if (word.isEmpty()) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "请输入歌名或歌手"));
        }
        List<Song> found = find(word);
        JSONObject json = new JSONObject().put("o", 0);
        json.put("d", songArray(found.subList(0, Math.min(10, found.size())), "d"));
        json.put("a", found.size() > 10 ? 1 : 0);
        return Reply.json(json);
    }

    private static Reply songList(Request r) throws Exception {
        return Reply.json(page(r, ranked(), "a"));
    }

    /** The singer categories (SongListManager.parseCategories): "a" men, "b" women, "c" groups, each with name and spell. */
    private static Reply typeGroup(Request r) throws Exception {
        JSONObject json = new JSONObject().put("o", 0);
        String[] keys = {"a", "b", "c"};
        for (int sex = 1; sex <= 3; sex++) {
            String key = keys[sex - 1];
            JSONArray singers = new JSONArray();
            for (String[] singer : SINGERS.values()) {
                if (singer[1].equals(String.valueOf(sex))) {
                    singers.put(new JSONObject().put(key + "1", singer[0]).put(key + "2", singer[3]));
                }
            }
            json.put(key, singers);
        }
        return Reply.json(json);
    }

    private static Reply songDetail(Request r) throws Exception {
        Song song = SONGS.get(r.first("song_id", "songId"));
        if (song == null) {
            return Reply.json(new JSONObject().put("o", "1").put("m", "歌曲不存在"));
        }
        // The detail is one flat object: b id, c singer, d name, h accompaniment, l lyric, n picture.
        return Reply.json(new JSONObject().put("o", 0).put("a", "1").put("b", song.id).put("c", song.singer)
                .put("d", song.name).put("h", SD + "/mp3/song/" + song.id + ".wav").put("i", String.valueOf(wav(song).length))
                .put("l", SD + "/lyric/lrc/" + song.id + ".lrc").put("m", String.valueOf(lyricBytes(song).length))
                .put("n", SD + "/pic/song/" + song.id + ".png").put("s", String.valueOf(song.plays))
                .put("v", String.valueOf(song.seconds)).put("w", song.language).put("hh", "0"));
    }

    private static Reply privinixRank(Request r) throws Exception {
        String user = r.userId();
        if (user.isEmpty()) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "请先登录"));
        }
        int sung = SongRecords.byUser(user).size();
        return Reply.json(new JSONObject().put("o", 0).put("m", "ok")
                .put("a", "K歌排位赛").put("b", "已上传作品 " + sung + " 首"));
    }

    /** This week's task songs: the catalogue's first songs of each type, a page of ten. */
    private static Reply weekTasks(Request r) throws Exception {
        if (r.userId().isEmpty()) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "请先登录"));
        }
        List<Song> tasks = new ArrayList<>();
        for (int type : TYPES.keySet()) {
            tasks.addAll(byType(type).subList(0, Math.min(1, byType(type).size())));
        }
        JSONObject json = page(r, tasks, "a");
        JSONArray items = json.getJSONArray("a");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String songId = item.getString("a1");
            Integer best = bestWeekScore(r.userId(), songId);
            // a40: the task's state for this user: its best score, or none yet.
            item.put("a40", best == null ? "" : String.valueOf(best));
            item.put("a27", WEEK_REWARDS_TAKEN.contains(r.userId() + "/" + songId) ? "1" : "0");
        }
        return Reply.json(json.put("d", "每周完成任务歌曲，得分60分以上可领取奖励"));
    }

    private static Reply weekTaskReward(Request r) throws Exception {
        String user = r.userId();
        String songId = r.first("songId", "song_id");
        if (user.isEmpty()) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "请先登录"));
        }
        Integer best = bestWeekScore(user, songId);
        if (best == null || best < 60) {
            return Reply.json(new JSONObject().put("o", 2).put("m", "还未完成该任务"));
        }
        if (!WEEK_REWARDS_TAKEN.add(user + "/" + songId)) {
            return Reply.json(new JSONObject().put("o", 3).put("m", "奖励已领取"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "领取成功").put("a", "10"));
    }

    static Integer bestWeekScore(String user, String songId) {
        Integer sung = WEEK_SCORES.get(user + "/" + songId);
        Integer uploaded = SongRecords.bestScore(user, songId);
        if (sung == null || uploaded == null) {
            return sung == null ? uploaded : sung;
        }
        return Math.max(sung, uploaded);
    }

    private static Reply weekTaskScore(Request r) throws Exception {
        String user = r.userId();
        int score = r.intParam("score", -1);
        if (user.isEmpty() || !SONGS.containsKey(r.param("songId")) || score < 0 || score > 100) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "成绩无效"));
        }
        WEEK_SCORES.merge(user + "/" + r.param("songId"), score, Math::max);
        return Reply.json(new JSONObject().put("o", 0).put("m", "ok"));
    }

    // ---- the K-song award ----

    /** The code a user's award request must carry for this song, given out before the request. */
    static final Map<String, String> AWARD_CODES = new ConcurrentHashMap<>();

    private static Reply awardSecret(Request r) throws Exception {
        String user = r.userId();
        if (user.isEmpty() || Users.get(user) == null || !SONGS.containsKey(r.param("songId"))) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "无法领取奖励"));
        }
        String code = Long.toHexString(Double.doubleToLongBits(Math.random()));
        AWARD_CODES.put(user + "/" + r.param("songId"), code);
        return Reply.json(new JSONObject().put("o", 0).put("a", code));
    }

    /** A sung song with its code wins a flower at 80 points or more; the code is used once. */
    private static Reply checkAward(Request r) throws Exception {
        String key = r.userId() + "/" + r.param("songId");
        String code = AWARD_CODES.get(key);
        if (code == null || !code.equals(r.param("code"))) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "校验失败").put("notLotteryStr", "本次演唱无法参与抽奖"));
        }
        AWARD_CODES.remove(key);
        return lottery(r);
    }

    /** A song sung to 80 points or more wins a flower. */
    private static Reply lottery(Request r) throws Exception {
        if (r.intParam("score", 0) < 80) {
            return Reply.json(new JSONObject().put("o", 0).put("b", 0).put("notLotteryStr", "得分80分以上才能抽奖哦~"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("b", 1).put("c", "恭喜").put("d", "演唱得分" + r.param("score"))
                .put("e", "鲜花 x1").put("s_t", "K歌达人").put("s_m", "我唱了《" + r.param("songName") + "》"));
    }

    private static Reply receiveAward(Request r) throws Exception {
        String user = r.param("a");
        if (user.isEmpty() || Users.get(user) == null) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "请先登录"));
        }
        if (!AWARDS_TAKEN.add(user + "/" + r.param("b"))) {
            return Reply.json(new JSONObject().put("o", 2).put("m", "奖励已领取"));
        }
        return Reply.json(new JSONObject().put("o", 0).put("m", "领取成功"));
    }

    private static Reply feedback(Request r) throws Exception {
        if (!SONGS.containsKey(r.param("songId"))) {
            return Reply.json(new JSONObject().put("o", 1).put("m", "歌曲不存在"));
        }
        FEEDBACK.add(new String[]{r.userId(), r.param("songId"), r.param("feedBackCode")});
        System.out.println("[server] song feedback " + r.param("songId") + " code " + r.param("feedBackCode"));
        // The app reads only an encrypted reply.
        return Reply.bytes("application/octet-stream", com.welrafen.kcrypt.KCryptor.encrypt(
                new JSONObject().put("o", 0).put("m", "感谢反馈").toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The youngsters' list: the catalogue's songs in its own letter keys, a page of page_size. */
    private static JSONObject youngsters(Request r, List<Song> songs) throws Exception {
        JSONArray items = new JSONArray();
        int size = Math.max(1, r.intParam("page_size", 25));
        int from = Math.max(0, (r.intParam("page", 1) - 1) * size);
        for (Song song : from >= songs.size() ? Collections.<Song>emptyList() : songs.subList(from, Math.min(songs.size(), from + size))) {
            items.put(new JSONObject().put("a1", song.id).put("a2", song.name).put("a3", song.singer)
                    .put("a7", SD + "/mp3/song/" + song.id + ".wav").put("a8", wav(song).length)
                    .put("a9", SD + "/lyric/lrc/" + song.id + ".lrc").put("a16", SD + "/pic/song/" + song.id + ".png")
                    .put("a18", song.seconds).put("a24", song.language).put("a33", 0));
        }
        return new JSONObject().put("o", 0).put("a", items);
    }

    // ---- media ----

    static byte[] wav(Song song) {
        return Media.wav(220 + (song.id.hashCode() & 0xff), song.seconds);
    }

    /** A word-timed lyric ("[start,length]<offset,length,pitch,mark>word...", mark 128 on the first word of a line) of the song's lines. */
    static String lyric(Song song) {
        StringBuilder out = new StringBuilder();
        long lineLength = Math.max(1000, (song.seconds * 1000L - 1000) / song.lines.length);
        for (int i = 0; i < song.lines.length; i++) {
            String line = song.lines[i];
            long start = 1000 + i * lineLength;
            long word = (lineLength - 200) / Math.max(1, line.length());
            out.append('[').append(start).append(',').append(lineLength - 200).append(']');
            for (int j = 0; j < line.length(); j++) {
                out.append('<').append(j * word).append(',').append(word).append(',')
                        .append(60 + (line.charAt(j) % 12)).append(j == 0 ? ",128>" : ",0>").append(line.charAt(j));
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** The lyric file as the sing screen reads a word-timed lyric first: GB2312. */
    static byte[] lyricBytes(Song song) {
        return lyric(song).getBytes(java.nio.charset.Charset.forName("GB2312"));
    }

    /** The name of the file a path asks for, without folder and extension. */
    static String stem(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static Reply media(Request r) {
        String id = stem(r.path);
        Song song = SONGS.get(id);
        if (r.path.startsWith("/lyric/")) {
            return song == null ? Reply.status(404, "no lyric " + id) : Reply.bytes("text/plain; charset=gb2312", lyricBytes(song));
        }
        if (song != null) {
            return Reply.bytes("audio/wav", wav(song));
        }
        byte[] record = SongRecords.audio(id);
        return record == null ? Reply.status(404, "no audio " + id) : Reply.bytes("audio/wav", record);
    }

    private static Reply picture(Request r) {
        return Reply.bytes("image/png", Media.png(64, 64, Media.colourOf(stem(r.path))));
    }
}
