// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The song part: the online player's data of one work (GetPlaerInfo), in the letter keys of
 * RecordApi.parsePlayInfo: its song and singer, its owner, the recording's audio and the song's
 * lyric, its counts, whether the asking user keeps it among their favourites and follows its singer.
 */
final class SongPlayerInfo {
    private SongPlayerInfo() {
    }

    static void register() {
        Server.route("/api/GetPlaerInfo", SongPlayerInfo::playerInfo);
    }

    private static Reply playerInfo(Request r) throws Exception {
        SongRecords.Record record = SongRecords.RECORDS.get(r.param("rec_id"));
        if (record == null) {
            // Status 2: the work was deleted (or never was).
            return Reply.json(new JSONObject().put("o", "2").put("msg", "作品已删除"));
        }
        SongService.Song song = SongService.SONGS.get(record.songId);
        String lyric = SongService.SD + "/lyric/lrc/" + record.songId + ".lrc";
        boolean favorite = SongRecords.FAVORITES.getOrDefault(r.param("cur_user_id"), Collections.emptySet()).contains(record.id);
        return Reply.json(new JSONObject().put("o", "0").put("a", SongRecords.songName(record))
                .put("b", SongRecords.nick(record.userId)).put("c", SongService.SD + "/pic/icon/")
                .put("d", SongRecords.time(record.time)).put("e", record.userId).put("f", SongRecords.mp3Url(record))
                .put("g", lyric).put("q", lyric).put("h", "head_" + record.userId + ".png")
                .put("j", String.valueOf(record.listens)).put("k", "0").put("l", "0")
                .put("m", "得分 " + record.score).put("n", "1").put("singer", SongRecords.singer(record))
                .put("accompany_path", SongService.SD + "/mp3/song/" + record.songId + ".wav")
                .put("accompany_size", String.valueOf(song == null ? 0 : SongService.wav(song).length))
                .put("lrc_size", String.valueOf(song == null ? 0 : SongService.lyricBytes(song).length))
                .put("songHeadUrl", SongService.SD + "/pic/song/" + record.songId + ".png")
                .put("favorite", favorite ? 1 : 0).put("sing", "0").put("song_id", record.songId)
                .put("follow_state", follow(r.param("cur_user_id"), record.userId)));
    }

    /** 1 when the user follows the singer, 2 when they follow each other, else 0 (the player's follow button). */
    private static int follow(String userId, String singerId) {
        if (!PeopleService.follows(userId).contains(singerId)) {
            return 0;
        }
        return PeopleService.follows(singerId).contains(userId) ? 2 : 1;
    }
}
