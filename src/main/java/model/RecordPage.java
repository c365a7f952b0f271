package model;

public class RecordPage {
    private int total;
    private int page;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
