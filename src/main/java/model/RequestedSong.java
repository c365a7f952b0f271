/*
 * Pairs a song name with the name of the user who asked for it, both stored and returned
 * unchanged.
 */
package model;

public class RequestedSong {
    private String songName;
    private String userName;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
