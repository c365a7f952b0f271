/*
 * Wraps a single int state, 0 until setState is called.
 */
package model;

public class SongStatus {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
