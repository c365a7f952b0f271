/*
 * One level's display data: icon name and icon URLs, level id and number, width, type, status,
 * name and description. Only the icon name, level id, level number and width have getters; the
 * other fields are filled through setters.
 */
package model;

public class LevelInfo {
    private String iconName;
    private int levelId;
    private int levelNumber;
    private int width;
    private int type;
    private int status;
    private String name;
    private String description;
    /**
     * Holds the LevelIconUrls object passed to setIconUrls itself, so changes made to that object
     * later show through this field.
     */
    private LevelIconUrls iconUrls;

    public String getIconName() {
        return iconName;
    }

    public int getLevelId() {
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

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrls(LevelIconUrls iconUrls) {
        this.iconUrls = iconUrls;
    }
}
