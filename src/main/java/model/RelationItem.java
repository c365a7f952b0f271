package model;

/**
 * One relation a user can pick (a nickname or tie), with its id, name and whether it is chosen.
 */
public class RelationItem {
    public String relationId;
    public String relationName;
    public String relationIcon;
    public String userId;
    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
