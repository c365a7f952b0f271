package app.live;

import app.gift2.GiftMessage;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

/**
 * Posted to the main thread when a song starts: hands the singer, the name shown, the start
 * message and the song to the room (LiveManager.dispatchSong).
 */
public class MainController implements Runnable {
    private final LiveManager manager;
    private final UserInfo singer;
    private final String singerName;
    private final GiftMessage message;
    private final SongInfo song;
    private final boolean newSong;

    public MainController(LiveManager manager, UserInfo singer, String singerName, GiftMessage message, SongInfo song, boolean newSong) {
        this.manager = manager;
        this.singer = singer;
        this.singerName = singerName;
        this.message = message;
        this.song = song;
        this.newSong = newSong;
    }

    @Override
    public void run() {
        LiveManager.dispatchSong(manager, singer, singerName, message, song, newSong);
    }
}
