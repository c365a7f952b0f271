package app.player;

/** One pet line shown while a work plays: its text and the lyric file it belongs to. */
public class PetLyric {
    private String content;
    private String lyricUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }
}
