package bean;

public class SectionItem {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
