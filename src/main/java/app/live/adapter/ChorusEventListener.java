/*
 * Callbacks for chorus accept, exit and request events, each passing a queued song and one or two
 * queue users.
 */
package app.live.adapter;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

public interface ChorusEventListener {
    void onAcceptChorus(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2);

    void onExitChorus(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2);

    void onReqChorus(QueueSong queueSong, QueueUser queueUser);
}
