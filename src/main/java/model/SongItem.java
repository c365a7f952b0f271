package model;

import entity.AlbumInfo;

/** One of the user's song albums as the works screen lists it: the album, its cover path and its selection. */
public class SongItem extends AlbumInfo {
    private boolean selected;
    private String albumId;
    private String filePath;
    private int recordCount;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAlbumId() {
        return albumId != null ? albumId : getId();
    }

    public boolean isSelected() {
        return selected;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        setCoverUrl(filePath);
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
        setId(albumId);
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
