package app.hero.model;

public class PopularizeStatus {
    private int type;
    private int showMode;

    public void setType(int type) {
        this.type = type;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }
}
