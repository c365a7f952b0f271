package model;

public class LevelInfo {
    private String iconName;
    private String levelId;
    private int levelNumber;
    private int width;

    public String getIconName() {
        return iconName;
    }

    public String getLevelId() {
        return levelId;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public int getWidth() {
        return width;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
