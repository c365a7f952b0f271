package app.model;

/**
 * A background music track: a hot-list track ("sys_" ids) or one of the user's own records
 * ("own_" ids), with where it is stored and how far its download is.
 */
public class BgMusicItem {
    private String id;
    private String url;
    private String name;
    private String title;
    private String artist;
    private String cover;
    private String description;
    private int category;
    private int sourceType;
    private int duration;
    private int sortIndex;
    private String recordId;
    private int recordStatus;
    private String localPath;
    private String filePath;
    private int fileType;
    private int fileSize;
    private float progress;
    private boolean downloading;
    private boolean pending;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Download state of the track; -1 when its url must first be asked from the server. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The track as the download queue tracks it: by its id. */
    public String getSongId() {
        return id;
    }

    /** The id the server knows the track by, without the "sys_" or "own_" prefix. */
    public String getItemId() {
        if (id == null) {
            return null;
        }
        int cut = id.startsWith("sys_") || id.startsWith("own_") ? 4 : 0;
        return id.substring(cut);
    }

    /** The track's full id, prefix included, as the live room's player names it. */
    public String getBgId() {
        return id;
    }

    /** The player marks the track loading while it fetches the file: the download flag. */
    public void setLoading(boolean loading) {
        this.downloading = loading;
    }
}
