package comment;

/**
 * One comment on a work: its id (the paging key of the comment list) and text.
 */
public class Comment {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
