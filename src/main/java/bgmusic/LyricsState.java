package bgmusic;

/**
 * What a room item player is doing: whether it plays, the file it plays and the id of the item.
 * release() stops it and forgets the item.
 */
public class LyricsState {
    private boolean playing;
    private String path = "";
    private String songId;

    public boolean isPlaying() {
        return playing;
    }

    /** Empty, never null, while no file is set. */
    public String getPath() {
        return path;
    }

    public String getSongId() {
        return songId;
    }

    /** Plays the item with this id from this file; with no file it does not play. */
    protected void play(String songId, String path) {
        this.songId = songId;
        this.path = path == null ? "" : path;
        this.playing = !this.path.isEmpty();
    }

    /** Playing goes on only while a file is set. */
    public void resume() {
        if (!path.isEmpty()) {
            playing = true;
        }
    }

    public void release() {
        playing = false;
        path = "";
        songId = null;
    }
}
