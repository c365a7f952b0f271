/*
 * A live song's state and the id of its singer.
 */
package model;

public class LiveSong {
    public SongState state;
    private String singerId;

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }
}
