package app.gift2;

/**
 * The user's "enjoy" (like) counts: those left today and the total.
 */
public class EnjoyInfo {
    private int enjoyCount;
    private int enjoyTotal;

    public int getEnjoyCount() {
        return enjoyCount;
    }

    public void setEnjoyCount(int enjoyCount) {
        this.enjoyCount = enjoyCount;
    }

    public int getEnjoyTotal() {
        return enjoyTotal;
    }

    public void setEnjoyTotal(int enjoyTotal) {
        this.enjoyTotal = enjoyTotal;
    }
}
