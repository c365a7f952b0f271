/*
 * Holds one group's id, name, tick state and an int status. The status field is read and written
 * under two names, getStatus/setStatus and getUpdateFlag/setUpdateFlag, so both pairs always see
 * the same value.
 */
package app.group;

public class GroupInfo {
    private String name;
    private String id;
    /**
     * Backs both the status and the update-flag accessors, so a change made through either pair
     * shows through the other.
     */
    private int status;
    private boolean selected;

    public GroupInfo() {
    }

    /**
     * Takes id before name, unlike the field order, so swapping the two strings still compiles but
     * stores them reversed.
     */
    public GroupInfo(String id, String name, boolean selected, int status) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.status = status;
    }

    /** Whether the group is ticked in a group choice. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The flag GroupManager.updateGroups sends is the edit status (1 renamed, 2 deleted, 3 kept or new). */
    public int getUpdateFlag() {
        return status;
    }

    /**
     * Writes the same field as setStatus, so whichever of the two runs last decides the value.
     */
    public void setUpdateFlag(int updateFlag) {
        this.status = updateFlag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
