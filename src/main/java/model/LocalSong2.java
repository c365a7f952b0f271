package model;

/**
 * A downloaded (or downloading) song as the local song lists keep it.
 */
public class LocalSong2 {
    public String artist;
    public int songType;
    public String localKey;
    public String songId;
    public int downloadState;
    public String title;
    public String comingFrom;
    public int lyricType;
    public String coverUrl;
    public int state;
    public String sortName;
    public boolean selected;
    public int permission;
    public String sourceUrl;
    public String downloadTime;
    public String singer;
    public int status;
    public String sortKey;
    public int playState;
    public String songName;
    public String singerName;
    public String leadMusicPath;
    public int sourceType;
    public boolean vip;
    public String id;
    public int type;
    public int songFlag;
    public String path;
    // Sort keys of the downloaded list (time and score as text) and the index letter shown beside it.
    public String sortTime;
    public String sortScore;
    public String indexLetter;
    /**
     * The same song as the song lists hold it.
     */
    public Song toSong() {
        Song song = new Song();
        song.setId(songId);
        song.setName(songName != null ? songName : title);
        song.setTitle(title);
        song.setSinger(singer != null ? singer : singerName);
        song.setArtistName(artist);
        song.setCover(coverUrl);
        song.setSongType(songType);
        song.setStatus(status);
        song.setDownloadState(downloadState);
        song.setSource(comingFrom);
        song.localPath = localKey;
        return song;
    }

    public Song getSong() {
        return toSong();
    }

    /**
     * What the player needs to play this song.
     */
    public SongInfo toPlayInfo() {
        SongInfo info = new SongInfo();
        info.setSongId(songId);
        info.setSongMid(songId);
        info.setSongName(songName != null ? songName : title);
        info.setArtist(singer != null ? singer : singerName);
        info.setSongType(songType);
        info.setStatus(status);
        info.setPlayPath(localKey);
        return info;
    }
}
