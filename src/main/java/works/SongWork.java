/*
 * A serializable bean for a related id and name, both null until their setters run.
 */
package works;

public class SongWork implements java.io.Serializable {
    private String relId;
    private String relName;

    public String getRelId() {
        return relId;
    }

    public String getRelName() {
        return relName;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public void setRelName(String relName) {
        this.relName = relName;
    }
}
