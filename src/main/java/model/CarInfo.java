package model;

import app.gift2.Badge;

/** A room's car: the badge of the car shown on entry, with its id, owner and whether it is hidden. */
public class CarInfo extends Badge {
    private String id;
    private boolean hidden;
    private String owner;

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

    /** Nickname of the car's owner. */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
