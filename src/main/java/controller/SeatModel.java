package controller;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.chorus.download.UserSession;
import app.live.LiveManager;
import app.util.AppUtils;

/**
 * The host-mode seat list of the room: follows the room engine's queue events (songs added, the
 * list replaced, a song started, stopped, given up or passed on) and knows the seat now singing.
 * The singer's side also shares each lyric line with the room, numbered in the order sent.
 */
public class SeatModel {

    /** The seat now singing: its song's queue id and its singer's user id as text. */
    public static class Seat {
        private final long songId;
        private final String userIdText;

        Seat(QueueSong song) {
            this.songId = song.iid;
            this.userIdText = String.valueOf(song.userId);
        }

        public long getSongId() {
            return songId;
        }

        public String getUserIdText() {
            return userIdText;
        }
    }

    private final ArrayList<QueueSong> queue = new ArrayList<>();
    private Seat currentSeat;
    private QueueSong specifiedSong;
    private long sequence;

    public synchronized void sendLyric(String lyric) {
        if (lyric == null) {
            return;
        }
        sequence++;
        int userId = AppUtils.parseIntOrZero(UserSession.getInstance().getUserId());
        LiveManager.getInstance().sendEncryptedLyric(lyric.getBytes(StandardCharsets.UTF_8), sequence, userId);
    }

    public synchronized Seat getCurrentSeat() {
        return currentSeat;
    }

    public synchronized void onSongListChanged(QueueSong[] songs) {
        queue.clear();
        if (songs != null) {
            for (QueueSong song : songs) {
                if (song != null) {
                    queue.add(song);
                }
            }
        }
    }

    public synchronized void onSongAdd(QueueSong song, QueueUser user) {
        if (song != null && indexOf(song.iid) < 0) {
            queue.add(song);
        }
    }

    public synchronized void onStartSing(QueueSong song) {
        if (song != null) {
            currentSeat = new Seat(song);
        }
    }

    public synchronized void onNextSong(QueueSong song, QueueUser user) {
        currentSeat = song != null ? new Seat(song) : null;
    }

    public synchronized void onStopSing(QueueSong song) {
        leave(song);
    }

    public synchronized void onGiveupSing(QueueSong song) {
        leave(song);
    }

    /** The host asked this song to be sung next. */
    public synchronized void onSpecifySing(QueueSong song) {
        specifiedSong = song;
    }

    /** Nobody took up the specified song in time. */
    public synchronized void onSpecifySingTimeout(QueueSong song) {
        if (song != null && specifiedSong != null && specifiedSong.iid == song.iid) {
            specifiedSong = null;
        }
    }

    private void leave(QueueSong song) {
        if (song == null) {
            return;
        }
        int index = indexOf(song.iid);
        if (index >= 0) {
            queue.remove(index);
        }
        if (currentSeat != null && currentSeat.getSongId() == song.iid) {
            currentSeat = null;
        }
    }

    private int indexOf(long iid) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).iid == iid) {
                return i;
            }
        }
        return -1;
    }
}
