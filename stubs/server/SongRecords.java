package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Part S2: the users' cloud recordings (seeded from data/records.tsv, added by uploads), favourites and choruses. */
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

    static final Map<String, Record> RECORDS = new ConcurrentHashMap<>();

    private SongRecords() {
    }

    static void load() {
        for (String line : Server.data("records.tsv")) {
            String[] f = line.split("\t");
            RECORDS.put(f[0], new Record(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
        }
    }

    static void register() {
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
