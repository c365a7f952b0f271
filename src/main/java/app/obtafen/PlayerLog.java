package app.obtafen;

/**
 * One play of a song, as reported to the server: the song, how it was played, its quality and
 * the position (seconds) reached.
 */
public class PlayerLog {

    private final String songId;
    private final int playType;
    private final String quality;
    private final int duration;

    public PlayerLog(String songId, int playType, String quality, int duration) {
        this.songId = songId;
        this.playType = playType;
        this.quality = quality;
        this.duration = duration;
    }

    public String getSongId() {
        return songId;
    }

    public int getPlayType() {
        return playType;
    }

    public String getQuality() {
        return quality;
    }

    public int getDuration() {
        return duration;
    }
}
