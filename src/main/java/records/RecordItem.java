/*
 * A plain bean for one row of a record list, filled through its setters. No setter checks its
 * input, so strings stay null and counts stay zero until they are set.
 */
package records;

/** One of a user's recordings in their record list. */
public class RecordItem {
    private String recordId;
    private String songName;
    private String singerName;
    private String coverUrl;
    /**
     * The upload time is kept as the text it was given and is not parsed.
     */
    private String uploadTime;
    /**
     * Score and listen count stay 0 when they are never set.
     */
    private int score;
    private int listenCount;
    /**
     * False until setStar(true) is called.
     */
    private boolean star;

    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }

    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }

    public String getSingerName() { return singerName; }
    public void setSingerName(String singerName) { this.singerName = singerName; }

    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    public String getUploadTime() { return uploadTime; }
    public void setUploadTime(String uploadTime) { this.uploadTime = uploadTime; }

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }

    public int getListenCount() { return listenCount; }
    public void setListenCount(int listenCount) { this.listenCount = listenCount; }

    /** Whether the recording was made a star song. */
    public boolean isStar() { return star; }
    public void setStar(boolean star) { this.star = star; }
}
