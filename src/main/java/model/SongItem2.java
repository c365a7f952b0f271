/*
 * Holds one song entry as a flat set of fields filled through setters. Its only logic is in three
 * getters that fall back from one field to another: getTitle to songName, getTime to duration, and
 * getSongId to id. Nothing is validated or copied. The two RandomSong references, randomSong and
 * song, are kept apart, each with its own accessors. Three public fields, selected, totalCount and
 * hasMore, have no accessors and are read and written directly.
 */
package model;

import song.RandomSong;

public class SongItem2 {
    /**
     * Public fields with no getters or setters, so callers read and write them directly; they
     * start as false, 0 and false.
     */
    public boolean selected;
    public int totalCount;
    public boolean hasMore;
    private String id;
    /**
     * state and status are two separate ints with separate setters and getters, so setting one
     * leaves the other as it was.
     */
    private int state;
    private int type;
    private String name;
    private int status;
    /**
     * Byte counts are held as int, so no value above Integer.MAX_VALUE, roughly 2 GB, can be
     * stored in totalBytes or partBytes.
     */
    private int totalBytes;
    private int partBytes;
    private String backupUrl;
    private String url;
    private int downloadState;
    private String extra;
    private String albumId;
    /**
     * Read directly by getDuration, and also the fallback that getTime returns when time is 0.
     */
    private int duration;
    private int progress;
    private String recId;
    /**
     * Separate from the song field below; setRandomSong and setSong each change only their own
     * field, and the two can hold different objects.
     */
    private RandomSong randomSong;
    /**
     * Has a setter but no getter of its own; it is read back only through getTitle, when title is
     * null.
     */
    private String songName;
    private String singer;
    private String mp3Url;
    private String lrcUrl;
    private String imageUrl;
    private int size;
    private String userId;
    private String uploadTime;
    private String accompanyUrl;
    private String statusText;
    private int downloadCount;
    private int singCount;
    private int chorusCount;
    private int version;
    private String nickName;
    private String headUrl;
    private int chorusType;
    private String leadUrl;
    private String audioUrl;
    private String krcUrl;
    private String kgId;
    private String title;
    /**
     * A long, unlike the int duration; getTime treats 0 as unset, so a stored length of 0 makes
     * getTime return duration instead.
     */
    private long time;
    private String icon;
    private String songId;
    private String downloadKey;
    private RandomSong song;

    public String getId() {
        return id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getPartBytes() {
        return partBytes;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getExtra() {
        return extra;
    }

    public String getAlbumId() {
        return albumId;
    }

    public int getDuration() {
        return duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getRecId() {
        return recId;
    }

    public RandomSong getRandomSong() {
        return randomSong;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setPartBytes(int partBytes) {
        this.partBytes = partBytes;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setRandomSong(RandomSong randomSong) {
        this.randomSong = randomSong;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setAccompanyUrl(String accompanyUrl) {
        this.accompanyUrl = accompanyUrl;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setSingCount(int singCount) {
        this.singCount = singCount;
    }

    public void setChorusCount(int chorusCount) {
        this.chorusCount = chorusCount;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setChorusType(int chorusType) {
        this.chorusType = chorusType;
    }

    public void setLeadUrl(String leadUrl) {
        this.leadUrl = leadUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setKrcUrl(String krcUrl) {
        this.krcUrl = krcUrl;
    }

    public void setKgId(String kgId) {
        this.kgId = kgId;
    }

    /** The title, else the song name the server lists give. */
    public String getTitle() {
        // Example: with title null and songName "Hello" this returns "Hello"; an empty title "" is
        // not null, so it is returned as is and songName is ignored.
        return title != null ? title : songName;
    }

    /** The length in seconds, else the duration the server lists give. */
    public long getTime() {
        // Example: with time 0 and duration 215 this returns 215, widened from int to long; with
        // time 180 it returns 180 whatever duration holds.
        return time != 0 ? time : duration;
    }

    public String getIcon() {
        return icon;
    }

    /** The song id, else the list item's id. */
    public String getSongId() {
        // Example: with songId null and id "42" this returns "42"; if both are null the result is
        // null.
        return songId != null ? songId : id;
    }

    public int getState() {
        return state;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public RandomSong getSong() {
        return song;
    }

    public void setSong(RandomSong song) {
        this.song = song;
    }
}
