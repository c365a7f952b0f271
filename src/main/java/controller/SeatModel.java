package controller;

import java.nio.charset.StandardCharsets;

import app.chorus.download.UserSession;
import app.live.LiveManager;
import app.util.AppUtils;

/**
 * The singer's side of the room's lyric sharing: each lyric line of the song on stage goes to the
 * room numbered in the order it was sent.
 */
public class SeatModel {
    private long sequence;

    public void sendLyric(String lyric) {
        if (lyric == null) {
            return;
        }
        sequence++;
        int userId = AppUtils.parseIntOrZero(UserSession.getInstance().getUserId());
        LiveManager.getInstance().sendEncryptedLyric(lyric.getBytes(StandardCharsets.UTF_8), sequence, userId);
    }
}
