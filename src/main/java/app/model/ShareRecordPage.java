package app.model;

public class ShareRecordPage {
    public int code;
    public boolean hasMore;
    public String records;
}
