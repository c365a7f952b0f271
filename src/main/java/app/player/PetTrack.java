package app.player;

/** One pet animation of a played work: its title, text and file path under the pet base url. */
public class PetTrack {
    private String title;
    private String content;
    private String path;
    private String baseUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The animation file's full address. */
    public String getUrl() {
        return baseUrl != null && path != null ? baseUrl + path : path;
    }
}
