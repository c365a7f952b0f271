package app.live.adapter;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

/**
 * Callbacks for linked-mic events on a queued song: a request, an acceptance, an exit and the
 * song's linked mics being switched on or off.
 */
public interface SongEventListener {
    void onReqLm(QueueSong queueSong, QueueUser queueUser);

    void onAcceptLm(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2);

    void onExitLm(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2);

    void onLmSwitch(QueueSong queueSong, QueueUser queueUser);
}
