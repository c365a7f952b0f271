package model;

import app.gift2.Badge;

/** A room's car: the badge of the car shown on entry (with its owner), its id and whether it is hidden. */
public class CarInfo extends Badge {
    private String id;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
