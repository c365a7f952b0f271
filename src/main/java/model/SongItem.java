package model;

public class SongItem {
    private boolean selected;
    private String albumId;
    private String filePath;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAlbumId() {
        return albumId;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}
