package model;

public class CarInfo {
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
