/*
 * A serializable record of one work in an album, filled field by field through setters. song and
 * checked are transient, so a copy rebuilt from serialized form has song null and checked false.
 * getRecId and toSong pick an id by falling back across recordId, recId and id. compareTo orders
 * works by priority, highest first.
 */
package model;

import song.RandomSong;

public class AlbumItem implements java.io.Serializable, Comparable<AlbumItem> {
    // the song form is rebuilt by toSong(); it does not travel in intent extras
    private transient RandomSong song;
    /**
     * getRecId prefers this field; while it is null, getRecId returns id instead.
     */
    private String recId;
    public boolean free;
    private String id;
    private String imageUrl;
    private String songName;
    private String singer;
    private String time;
    private String description;
    /**
     * Stored as an int but handed out as text by getScore.
     */
    private int score;
    private int listenCount;
    private int commentCount;
    private boolean visible;
    private String userId;
    private String nickName;
    private String petIconPrefix;
    private int flowerCount;
    private int shareCount;
    private int weight;
    private boolean chorus;
    /** Only the owner's own photo is shown with the work. */
    public boolean myPhotoOnlyOff;
    /**
     * The only value compareTo looks at; larger numbers sort earlier.
     */
    private int priority;
    private String recordName;
    /**
     * When non-null, toSong uses it as the song id ahead of recId and id.
     */
    private String recordId;
    private String singerName;
    private String petImage;
    private int petCount;
    private int petLevel;
    private transient boolean checked;

    /**
     * Returns what setSong stored, not a toSong result, and is null until setSong is called.
     */
    public RandomSong getSong() {
        return song;
    }

    public String getRecId() {
        // Null only when both recId and id are null.
        return recId != null ? recId : id;
    }

    public void setSong(RandomSong song) {
        this.song = song;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPetIconPrefix(String petIconPrefix) {
        this.petIconPrefix = petIconPrefix;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setChorus(boolean chorus) {
        this.chorus = chorus;
    }

    public int getPriority() {
        return priority;
    }

    public String getSongName() {
        return songName;
    }

    /** The name the work lists under: its song's name. */
    public String getName() {
        return songName;
    }

    /** Whether the work is checked in a selection list (the songs chosen for an album). */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The album's record as a song of the play lists. */
    public RandomSong toSong() {
        // Each call builds a new RandomSong carrying only an id and the song name, and does not
        // store it in the song field. The id is taken from recordId, then recId, then id. For
        // example, recordId null, recId "r7" and id "a1" give "r7", and all three null give a null
        // id.
        RandomSong song = new RandomSong();
        song.setSongId(recordId != null ? recordId : getRecId());
        song.setSongName(songName);
        return song;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getScore() {
        // An unset score reads as "0", and 85 becomes "85".
        return String.valueOf(score);
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setPetImage(String petImage) {
        this.petImage = petImage;
    }

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    public String getId() {
        return id;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Works with a higher priority (pinned higher) come first. */
    @Override
    public int compareTo(AlbumItem other) {
        // The arguments are swapped to get descending order: for priorities 3 and 1, compare(1, 3)
        // is negative, so the 3 sorts first. Equal priorities compare as 0, so a stable sort such
        // as Collections.sort keeps their original order.
        return Integer.compare(other.priority, priority);
    }
}
