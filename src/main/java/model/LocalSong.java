/*
 * A song held on the device, with its download and lyric fields and the sung-history columns.
 * toSong turns it into the Song that the lists use.
 */
package model;

public class LocalSong {
    public String localKey;
    public int songType;
    public String artist;
    public String songId;
    public int downloadState;
    public String title;
    public int lyricType;
    public String coverUrl;
    public String id;
    public int state;
    public int type;
    public String path;
    // Columns of the sung-song history (k_song_history).
    public String userId;
    public int lyrType;
    public String songIconUrl;
    public String songName;
    public String singerName;
    public long priviNixTime;
    public String extendStr;

    public String getSongId() {
        return songId;
    }

    /**
     * The same song as the song lists hold it.
     */
    public Song toSong() {
        Song song = new Song();
        // Falls back to id when songId is null, so a row filled without a songId still gives the
        // Song an id.
        song.setId(songId != null ? songId : id);
        // Both name and title come from title.
        song.setName(title);
        song.setTitle(title);
        song.setArtistName(artist);
        song.setCover(coverUrl);
        song.setSongType(songType);
        song.setDownloadState(downloadState);
        // The local key becomes the Song's localPath.
        song.localPath = localKey;
        return song;
    }
}
