/*
 * Holds one album's six text fields, which the setters store and the getters read back unchanged;
 * each field stays null until its setter runs.
 */
package entity;

public class AlbumInfo {
    private String description;
    private String id;
    private String name;
    private String subtitle;
    private String intro;
    /**
     * Nothing here checks the cover URL, so any text, empty or null, is kept as given.
     */
    private String coverUrl;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIntro() {
        return intro;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
