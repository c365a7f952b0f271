/*
 * Holds a song's link and live flags; linked and live go through accessors, while linkRole and
 * liveState are public fields set directly.
 */
package model;

public class SongState {
    private boolean linked;
    private boolean live;
    public String linkRole;
    public int liveState;

    public boolean isLinked() {
        return linked;
    }

    public boolean isLive() {
        return live;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
