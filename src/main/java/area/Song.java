/*
 * A name and path pair; the one-argument constructor sets only the name, leaving path null until
 * setPath is called.
 */
package area;

public class Song {
    private String name;
    private String path;

    public Song(String a0) {
        this.name = a0;
    }

    public Song() {
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
