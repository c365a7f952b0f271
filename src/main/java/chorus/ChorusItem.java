/*
 * Holds a downloaded or listed chorus and converts it to the forms other screens take: a Song for
 * song lists, a SongInfo for the player and a ChorusItem2 for the download menu. Many getters
 * prefer a field of their own and fall back to a base field from the table row when it is null,
 * chiefly singId, songName, userName, headerUrl and songInitialIndex. The conversions read through
 * these getters, so the fallbacks carry into what they build.
 */
package chorus;

import app.util.AppUtils;
import app.util.SongFiles;
import model.Song;
import model.SongInfo;

/**
 * A chorus that the user downloaded or that a list shows: the row of DB_CHORUS_DOWNED_TABLE_V3
 * plus what the song lists sort and display it by.
 */
public class ChorusItem {
    /**
     * Read through getId, which returns singId while this is null.
     */
    private String id;
    /**
     * The sing id stands in for the id, chorus id and local cache path when those are null, and
     * becomes musicId in toChorusItem2.
     */
    private String singId;
    private String userId;
    private String songId;
    private String userName;
    private String gender;
    private String songName;
    private String recordDate;
    private String album;
    private String songIndex;
    private String singerIndex;
    private String songInitialIndex;
    private String headerUrl;
    private String userSpace;
    private int songType;
    private int lrcType;
    /**
     * The chorus file address as ChorusItem2.fileUrl gave it; toChorusItem2 hands it back as
     * fileUrl.
     */
    private String songSrc;
    /** How many have joined this chorus. */
    private int joinCount;
    private String singerName;
    private String artist;
    private String coverUrl;
    private int songFlag;
    private String uploadKey;
    private String localPath;
    private String ownerName;
    private String chorusId;
    private String chorusName;
    private String title;
    private String subtitle;
    private String sortKey;
    private String sortTime;
    private String sortScore;
    private boolean selected;

    public String getId() { return id != null ? id : singId; }

    public String getSingId() { return singId; }
    public void setSingId(String singId) { this.singId = singId; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }

    public String getRecordDate() { return recordDate; }
    public void setRecordDate(String recordDate) { this.recordDate = recordDate; }

    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }

    public String getSongIndex() { return songIndex; }
    public void setSongIndex(String songIndex) { this.songIndex = songIndex; }

    public String getSingerIndex() { return singerIndex; }
    public void setSingerIndex(String singerIndex) { this.singerIndex = singerIndex; }

    public String getSongInitialIndex() { return songInitialIndex; }
    public void setSongInitialIndex(String songInitialIndex) { this.songInitialIndex = songInitialIndex; }

    public String getHeaderUrl() { return headerUrl; }
    public void setHeaderUrl(String headerUrl) { this.headerUrl = headerUrl; }

    public String getUserSpace() { return userSpace; }
    public void setUserSpace(String userSpace) { this.userSpace = userSpace; }

    public int getSongType() { return songType; }
    public void setSongType(int songType) { this.songType = songType; }

    public int getLrcType() { return lrcType; }
    public void setLrcType(int lrcType) { this.lrcType = lrcType; }

    public String getSongSrc() { return songSrc; }
    public void setSongSrc(String songSrc) { this.songSrc = songSrc; }

    public int getJoinCount() { return joinCount; }
    public void setJoinCount(int joinCount) { this.joinCount = joinCount; }

    /** The singer is the user who started the chorus. */
    public String getSingerName() { return singerName != null ? singerName : userName; }
    public void setSingerName(String singerName) { this.singerName = singerName; }

    public String getArtist() { return artist; }

    public String getCoverUrl() { return coverUrl != null ? coverUrl : headerUrl; }

    /**
     * A nonzero songFlag wins, else lrcType: songFlag 0 with lrcType 2 returns 2. Zero counts as
     * unset, so a songFlag of 0 never overrides lrcType.
     */
    public int getSongFlag() { return songFlag != 0 ? songFlag : lrcType; }

    public String getUploadKey() { return uploadKey; }

    /** Where the chorus mp3 is cached: under its sing id. */
    public String getLocalPath() { return localPath != null ? localPath : singId; }

    public String getOwnerName() { return ownerName != null ? ownerName : userName; }

    public String getChorusId() { return chorusId != null ? chorusId : singId; }

    public String getChorusName() { return chorusName != null ? chorusName : songName; }

    public String getTitle() { return title != null ? title : songName; }

    public String getSubtitle() { return subtitle != null ? subtitle : userName; }

    /**
     * Sort key and sort time fall back to the song's initial index and record date, so rows
     * without their own sort values still order by those.
     */
    public String getSortKey() { return sortKey != null ? sortKey : songInitialIndex; }

    public String getSortTime() { return sortTime != null ? sortTime : recordDate; }

    public String getSortScore() { return sortScore; }

    /**
     * List selection state only; none of the conversions copy it.
     */
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /**
     * Singer, cover and local path go through their getters, so a row holding only userName,
     * headerUrl and singId still fills all three.
     */
    public Song toSong() {
        Song song = new Song();
        song.setId(songId);
        song.setName(songName);
        song.setTitle(songName);
        song.setSinger(getSingerName());
        song.setArtistName(artist);
        song.setCover(getCoverUrl());
        song.setSongType(songType);
        song.localPath = getLocalPath();
        return song;
    }

    /** What the player needs to sing along with this downloaded chorus. */
    public SongInfo getPlayInfo() {
        // Artist is the singer name with its userName fallback, while the avatar is headerUrl as
        // stored, without the cover fallback.
        SongInfo info = new SongInfo();
        info.setSongId(songId);
        info.setSongName(songName);
        info.setArtist(getSingerName());
        info.setChorusId(getChorusId());
        info.setUserId(userId);
        info.setUserName(userName);
        info.setUserAvatar(headerUrl);
        info.setSongType(songType);
        // The chorus's accompaniment as ChorusDownloader keeps it (encrypted, under the sing id), decrypted to play.
        info.setPlayPath(AppUtils.getPlayableMp3Path(SongFiles.PathEncoder.instance.getMp3Path(getLocalPath())));
        return info;
    }

    /** The same chorus as the download menu takes it. */
    public ChorusItem2 toChorusItem2() {
        // Maps back the way ChorusItem2.toChorusItem maps forward: singId goes to musicId and
        // songSrc to fileUrl, so a round trip keeps the sing id and file. Both name and songName
        // get songName, and userName fills nickName as well.
        ChorusItem2 item = new ChorusItem2();
        item.id = getId();
        item.songId = songId;
        item.chorusId = getChorusId();
        item.songName = songName;
        item.name = songName;
        item.userId = userId;
        item.userName = userName;
        item.nickName = userName;
        item.singerName = getSingerName();
        item.headUrl = headerUrl;
        item.coverUrl = getCoverUrl();
        item.songType = songType;
        item.lrcType = lrcType;
        item.musicId = singId;
        item.fileUrl = songSrc;
        return item;
    }
}
