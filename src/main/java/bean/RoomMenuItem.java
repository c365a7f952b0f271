/*
 * Mutable holder of a title, icon and url: each setter stores its value as given and each getter
 * returns it, so all three are null until set.
 */
package bean;

public class RoomMenuItem {
    private String title;
    private String icon;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
