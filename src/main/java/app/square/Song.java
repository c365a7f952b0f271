/*
 * Holds a song's name and group code, set through setters.
 */
package app.square;

public class Song {
    private String name;
    private String groupCode;

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }
}
